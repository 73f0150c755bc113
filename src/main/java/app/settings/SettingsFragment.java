/*
 * Settings screen fragment that builds its layout through SettingsView and handles its switches
 * and taps. onCreateView wires up the activity, a SessionLauncher whose results come back to this
 * fragment, and a GeofenceManager. It then hands these and the values stored by setOptions to the
 * view. The notification switch shows a message and turns the geofence notification fence on or
 * off, while the toggle switch reports to a ToggleListener. Tapping the secret view repeatedly
 * reveals hidden options and sends logs, and the send result is shown as status 1, -1 or -2.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galraria.fsf_library.Geofence.GeofenceManager;

import java.util.Locale;

import app.core.AppSession;

import app.ids.StringIds;
import app.ids.ViewIds;
import app.session.SessionLauncher;

public class SettingsFragment extends Fragment implements SessionLauncher.Listener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * view, activity, logSender and geofence are assigned only in onCreateView, and the handlers
     * below use them without null checks.
     */
    private SettingsView view;
    private Activity activity;
    private SessionLauncher logSender;
    /**
     * Counts taps on the secret view for this fragment instance; it is reset only when the hidden
     * options open.
     */
    private int clickCount = 0;


    private boolean fingerprintAvailable = false;
    private boolean fingerprintLoginEnabled = false;
    private String versionName = "-1";

    /**
     * May be null; in that case the toggle switch does nothing, not even show a message.
     */
    private ToggleListener listener;

    private GeofenceManager geofence;

    //region Public Methods
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == ViewIds.notificationSwitch) {
            String message;

            if (isChecked) {
                message = getString(StringIds.notificationsEnabledMessage);
            } else {
                message = getString(StringIds.notificationsDisabledMessage);
            }
            view.showMessage(message);
            // The message is shown before the fence state changes, whatever the geofence call then
            // does.
            geofence.setNotificationFenceActive(isChecked);
        } else if (buttonView.getId() == ViewIds.toggleSwitch) {
            if (listener != null) {
                listener.onToggle(isChecked);
                // LOLLIPOP_MR1 is API 22, so the toggle message appears only on API 23 and above;
                // older devices still get the onToggle call.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (isChecked) {
                        view.showMessage(activity.getString(StringIds.toggleEnabledMessage));
                    } else
                        view.showMessage(activity.getString(StringIds.toggleDisabledMessage));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.secretTapView) {
            // every sixth tap opens the hidden options
            if (clickCount == 5) {
                // With clickCount starting at 0, taps one to five raise it to 5, so the sixth tap
                // opens the options and the count starts over.
                clickCount = 0;
                view.showHiddenOptions();
                // The result arrives later through onLogsSent or onSendLogsError.
                logSender.sendLogs();
            } else {
                clickCount++;
            }
        } else if (v.getId() == ViewIds.privacyTermsButton) {
            // The English link is the default; Portuguese is checked before Spanish, and contains
            // matches language codes such as "pt" or "es".
            String uri = AppSession.getInstance().getUser().getSettings().getPrivacy_terms_en();
            if (Locale.getDefault().getLanguage().contains("pt")) {
                uri = AppSession.getInstance().getUser().getSettings().getPrivacy_terms_pt();
            } else if (Locale.getDefault().getLanguage().contains("es")) {
                uri = AppSession.getInstance().getUser().getSettings().getPrivacy_terms_es();
            }
            // ACTION_VIEW leaves it to the system to pick an app that can open the link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(uri));
            startActivity(intent);
        }
    }
    //endregion

    //region Fragments Override Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super result is ignored; the returned view comes from SettingsView.
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        view = new SettingsView((FragmentActivity) activity);
        // Registering this fragment as listener routes the send results to onSendLogsError and
        // onLogsSent.
        logSender = new SessionLauncher(activity);
        logSender.setListener(this);
        // The application context is used, so the manager does not hold the activity.
        geofence = new GeofenceManager(activity.getApplicationContext());
        // The options must be set through setOptions before the view is created, or the defaults
        // (hidden, versionName "-1") are used.
        return view.createView(inflater, container, this, this, geofence.isNotificationFenceActive(), fingerprintAvailable, fingerprintLoginEnabled, versionName);
    }
    //endregion

    //region Interface Methods
    @Override
    public void onSendLogsError() {
        // Status -2 means the request failed, and -1 means the server answered other than 1.
        view.showStatus(-2);
    }

    /**
     * Any status other than 1 is shown as -1; for example 0 or 2 both display -1.
     */
    @Override
    public void onLogsSent(int status) {
        if (status == 1) {
            view.showStatus(1);
        } else {
            view.showStatus(-1);
        }
    }

    //endregion

    //region Public Methods
    public void setOptions(boolean fingerprintAvailable, boolean fingerprintLoginEnabled, String versionName, ToggleListener listener) {
        // The listener takes effect at once, because onCheckedChanged reads it on each change; the
        // other three values are read only in onCreateView.
        this.fingerprintAvailable = fingerprintAvailable;
        this.listener = listener;
        this.fingerprintLoginEnabled = fingerprintLoginEnabled;
        this.versionName = versionName;
    }

    /**
     * Receives the toggle switch state after each change.
     */
    public interface ToggleListener {
        void onToggle(boolean isChecked);
    }
    //endregion
}
