/*
 * Hosts the student notifications list. It builds a NotificationsScreen and a NotificationAdapter
 * over one ArrayList it owns, asks NotificationService to load, and handles the service callbacks
 * by editing beans in that list and calling notifyDataSetChanged. Adapter actions first flag a
 * bean as loading and then start a service request; the reply or error callback clears that flag
 * at the position captured when the request began. onCreateView creates the service, screen,
 * adapter and list, so it must run before any callback or public method. Most callbacks that carry
 * a position check it against the current size, because a reload may have emptied the list in the
 * meantime.
 */
package student.notifications;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galraria.fsf_library.Beans.Beans.StudentApp.StudentNotificationBeans;

import java.util.ArrayList;

import data.NotificationService;
import resources.StringRes;
import resources.StyleRes;
import ui.NotificationsScreen;

public class NotificationsFragment extends Fragment implements
        NotificationService.Listener,
        NotificationAdapter.ItemActionListener {

    private Activity activity;
    private NotificationService service;
    private NotificationAdapter adapter;
    /**
     * The one list shared with the adapter; after onCreateView it is cleared and refilled in
     * place, never replaced.
     */
    private ArrayList<StudentNotificationBeans> notifications;
    private NotificationsScreen screen;

    /**
     * Creates a new instance of this class.
     * @return a new instance of this class.
     */
    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onNotificationsLoaded(int selectionMode,
                                      ArrayList<StudentNotificationBeans> notifications) {
        screen.setLoading(false);
        // Copies the loaded items into the fragment's own list instead of adopting the service's
        // list, so the adapter keeps reading the same reference.
        this.notifications.clear();
        this.notifications.addAll(notifications);
        adapter.setSelectionMode(selectionMode);
        adapter.setNotifications(this.notifications);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError(String message, int code) {
        screen.setLoading(false);
        // The message and code are ignored; the user sees the generic request error string.
        screen.showMessage(getString(StringRes.request_error), 0);
    }

    @Override
    public void onDeviceReset(int position) {
        // A reload clears the list until its answer refills it from the server: then there is
        // no row left to update here.
        if (position >= this.notifications.size()) return;
        StudentNotificationBeans bean = this.notifications.get(position);
        // Status 0 returns the row to its not-sent state, and clearing device_info stops the old
        // device text from showing.
        bean.getDevice().setStatus(0);
        bean.getDevice().setDevice_info("");
        bean.setLoading(false);
        bean.setEditing(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestError(String message, int code, int position) {
        screen.showMessage(getString(StringRes.request_error), 0);
        // Request callbacks index by the position captured when the request was sent. A reload
        // before the reply arrives can leave that position out of range, with no row to update.
        if (position >= this.notifications.size()) return;
        this.notifications.get(position).setLoading(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShareUrl(int position, String url) {
        // The share chooser opens even when the position is out of range; only the row update is
        // skipped in that case.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sendIntent, "Share URL"));

        if (position >= this.notifications.size()) return;
        StudentNotificationBeans bean = this.notifications.get(position);
        // Status 1 makes the row show the sent text, with the send-code button available again.
        bean.getDevice().setStatus(1);
        bean.setLoading(false);
        bean.setEditing(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateError(String message, int code, int position) {
        screen.showMessage(getString(StringRes.request_error), 0);
        if (position >= this.notifications.size()) return;
        this.notifications.get(position).setLoading(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendCodeClick(View view, final int position) {
        // Not bounds-checked, since the position comes from a row the adapter has just drawn.
        final StudentNotificationBeans bean = this.notifications.get(position);

        // A received device (status 2) needs confirmation before a reset; any other status sends
        // the code at once.
        if(bean.getDevice().getStatus() == 2) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity, StyleRes.alert_dialog);

            alert.setMessage(activity.getString(StringRes.confirm_reset_device));

            alert.setPositiveButton(activity.getString(StringRes.confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            service.resetDevice(bean.getId(), position);
                            bean.setLoading(true);
                            adapter.notifyDataSetChanged();
                        }
                    });

            alert.setNegativeButton(activity.getString(StringRes.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog, so the bean is never flagged as
                            // loading.
                            dialog.dismiss();
                        }
                    });

            alert.create().show();
        } else {
            service.sendCode(bean.getId(), position);
            bean.setLoading(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEditClick(View view, int position) {
        screen.editGoOutAlone(position);
    }

    @Override
    public void onGoOutAloneClick(View view, int position) {
        StudentNotificationBeans bean = this.notifications.get(position);
        bean.setLoadingAllowStudentAlone(true);
        adapter.notifyDataSetChanged();

        // Toggles the stored value: 0 requests 1, and any other value requests 0. The empty date
        // means no expiration.
        int isAllowed = 0;

        if(bean.getStudentAllowedToGoOutAlone() == 0) {
            isAllowed = 1;
        }
        service.updateGoOutAlone(bean.getId(), isAllowed, "", position);
    }

    @Override
    public void onGoOutAloneUpdated(int position, int isAllowed, String expDate) {
        if (position >= this.notifications.size()) return;
        StudentNotificationBeans bean = this.notifications.get(position);
        // Stores the values the service reports back, including the expiration date the adapter
        // formats.
        bean.setStudentAllowedToGoOutAlone(isAllowed);
        bean.setGoOutAloneExpirationDate(expDate);
        bean.setLoadingAllowStudentAlone(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGoOutAloneError(String message, int code, int position) {
        // The flag is cleared only when the row still exists, but the list redraws either way. The
        // dialog text is the error string with the numeric code appended, so code 404 ends the
        // message with 404.
        if (position < this.notifications.size()) {
            StudentNotificationBeans bean = this.notifications.get(position);
            bean.setLoadingAllowStudentAlone(false);
        }
        adapter.notifyDataSetChanged();

        AlertDialog.Builder alert = new AlertDialog.Builder(activity, StyleRes.alert_dialog);
        alert.setMessage(activity.getString(StringRes.go_out_alone_error)+code);
        alert.setNegativeButton(activity.getString(StringRes.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert.create().show();
    }

    /**
     * Instantiates all visual components and logic of this fragment.
     * @param inflater a valid layout inflater.
     * @param container the parent view group.
     * @param savedInstanceState the saved state bundle.
     * @return the root view of this fragment.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity = getActivity();
        // The service needs a FragmentActivity, so the host activity must be one, or this cast
        // fails.
        service = new NotificationService((FragmentActivity) activity);
        // The listener is set before loadNotifications is called, so the load result has somewhere
        // to arrive.
        service.setListener(this);

        screen = new NotificationsScreen(activity, this);
        View view = screen.createView(inflater, container);
        notifications = new ArrayList<>();
        adapter = new NotificationAdapter(activity, notifications);
        adapter.setListener(this);
        // The adapter wraps the empty list and is attached first; rows appear once
        // onNotificationsLoaded fills the list in place.
        screen.setAdapter(adapter);
        service.loadNotifications();
        screen.setLoading(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, it asks the screen to refresh.
        screen.refresh();
    }

    /**
     * Reloads the notifications.
     */
    public void reload() {
        screen.setLoading(true);
        // Clears the list before loading, so stale rows disappear and any late callback for an old
        // position fails its bounds check.
        notifications.clear();
        service.loadNotifications();
        // Passes the same list reference back, which leaves the adapter pointing at the cleared
        // list that the load result will refill.
        adapter.setNotifications(notifications);
        adapter.notifyDataSetChanged();
    }

    /**
     * Allows the student to go out alone until the given expiration date.
     * @param expDate a date with the expiration date.
     * @param position position int value.
     */
    public void requestGoOutAlone(String expDate, int position) {
        // Not bounds-checked; the position must refer to a row currently in the list. It always
        // requests allowed = 1, with the given expiration date.
        StudentNotificationBeans bean = this.notifications.get(position);
        bean.setLoadingAllowStudentAlone(true);
        adapter.notifyDataSetChanged();
        service.updateGoOutAlone(bean.getId(), 1, expDate, position);
    }
}
