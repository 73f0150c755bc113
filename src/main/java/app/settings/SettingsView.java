/*
 * Builds the settings layout once in createView and keeps the root view and status line for later
 * calls. The caller supplies one click listener and one checked-change listener that each serve
 * several views, so it must tell them apart by view id. showMessage, showHiddenOptions and
 * showStatus use the views createView found, so they need createView to have run first.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfpasb.R;

import app.ids.ViewIds;

/**
 * The settings screen's views: the arrival-notification switch, the fingerprint-login switch
 * (shown only where a fingerprint can be used), the privacy terms button, the version line that
 * hides the log-sending option, and that option's status line.
 */
public class SettingsView {

    private final FragmentActivity activity;
    private View rootView;
    private TextView statusText;

    public SettingsView(FragmentActivity activity) {
        this.activity = activity;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, View.OnClickListener clickListener,
                           CompoundButton.OnCheckedChangeListener checkedListener, boolean notificationActive,
                           boolean showToggle, boolean toggleChecked, String version) {
        // attachToRoot is false, so the caller adds the returned view to the container itself.
        rootView = inflater.inflate(R.layout.settings, container, false);

        CompoundButton notificationSwitch = rootView.findViewById(ViewIds.notificationSwitch);
        // Each switch's state is set before its listener is attached, so the starting value is not
        // reported as a user change.
        notificationSwitch.setChecked(notificationActive);
        notificationSwitch.setOnCheckedChangeListener(checkedListener);

        CompoundButton toggleSwitch = rootView.findViewById(ViewIds.toggleSwitch);
        // GONE removes the fingerprint switch from the layout, leaving no empty gap.
        toggleSwitch.setVisibility(showToggle ? View.VISIBLE : View.GONE);
        toggleSwitch.setChecked(toggleChecked);
        toggleSwitch.setOnCheckedChangeListener(checkedListener);

        rootView.findViewById(ViewIds.privacyTermsButton).setOnClickListener(clickListener);

        TextView versionText = rootView.findViewById(ViewIds.secretTapView);
        // The version string fills the placeholder of the settings_version text.
        versionText.setText(activity.getString(R.string.settings_version, version));
        versionText.setOnClickListener(clickListener);

        // Found here but not shown; showHiddenOptions makes it visible.
        statusText = rootView.findViewById(R.id.tv_hiddenStatus);
        return rootView;
    }

    public void showMessage(String message) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
    }

    public void showHiddenOptions() {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.settings_sendingLogs);
    }

    /** 1: the server has the logs; -1: it did not accept them; -2: the request failed. */
    public void showStatus(int status) {
        // Any status other than 1 or -1, such as -2 or 0, shows the error text. Only the text
        // changes, so the line is seen only after showHiddenOptions made it visible.
        if (status == 1) {
            statusText.setText(R.string.settings_logsSent);
        } else if (status == -1) {
            statusText.setText(R.string.settings_logsRefused);
        } else {
            statusText.setText(R.string.settings_logsError);
        }
    }
}
