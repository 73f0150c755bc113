/*
 * Inflates the notifications layout, keeps its views, and passes user actions back to the
 * fragment. A pull on the list calls reload, and a date picked in the dialog goes to
 * requestGoOutAlone together with the row position. createView must run before setAdapter,
 * setLoading or showMessage, since each of them uses a view that createView finds. The fragment
 * drives the loading state, the messages and the refreshes of the list.
 */
package ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfpasb.R;

import java.util.Calendar;
import java.util.Locale;

import student.notifications.NotificationsFragment;

/**
 * The student-app screen's views: the list, the loading state, messages, and the date picker that
 * sets until when a student may go out alone.
 */
public class NotificationsScreen {
    private final Activity activity;
    private final NotificationsFragment fragment;
    private View rootView;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private View progressBar;
    /**
     * Kept so that refresh can notify it, and null until setAdapter runs.
     */
    private BaseAdapter adapter;

    public NotificationsScreen(Activity activity, NotificationsFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Passing false returns the view unattached and leaves adding it to the caller; the
        // container only supplies the layout parameters.
        rootView = inflater.inflate(R.layout.notifications_screen, container, false);
        listView = rootView.findViewById(R.id.listView);
        progressBar = rootView.findViewById(R.id.progressBar);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fragment.reload();
            }
        });
        return rootView;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Ending a load also stops the pull-to-refresh spinner, which SwipeRefreshLayout keeps
        // showing after a pull until it is told to stop.
        if (!loading) swipeRefresh.setRefreshing(false);
    }

    /** duration is a Snackbar length (0 = long). */
    public void showMessage(String message, int duration) {
        Snackbar.make(rootView, message, duration).show();
    }

    /** Asks for the expiry date (yyyy-MM-dd); the row's checkbox allows going out with no date. */
    public void editGoOutAlone(final int position) {
        // The picker opens on the current day.
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker counts months from 0, so month + 1 turns month 0 into "01". Locale.US
                // keeps the digits ASCII whatever the device locale is.
                fragment.requestGoOutAlone(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day), position);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public void refresh() {
        // Before setAdapter there is nothing to notify.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
