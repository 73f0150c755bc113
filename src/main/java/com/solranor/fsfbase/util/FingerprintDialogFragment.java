/*
 * Shows the fingerprint prompt dialog, and FingerprintLoginManager drives it through showError and
 * showSuccess. onCreateView picks the description and cancel-button text from the mode, so setMode
 * and setListener must be called before the dialog is shown. An error turns the status line red
 * and posts resetStatusRunnable, which restores the hint after errorResetDelay. Cancel clicks, the
 * back key and pause/resume all report through the optional listener.
 */
package com.solranor.fsfbase.util;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranor.fsfpasb.R;

public class FingerprintDialogFragment extends DialogFragment {
    private ImageView iconView;
    private TextView statusText;
    private Button cancelButton;
    private FingerprintDialogListener listener;
    /**
     * Milliseconds an error stays on screen before resetStatusRunnable restores the hint.
     */
    private int errorResetDelay = 1500;
    /**
     * Public so FingerprintLoginManager can use it as the wait in milliseconds between showSuccess
     * and dismissing the dialog.
     */
    public int dismissDelay = 1500;
    private FingerprintDialogMode mode = FingerprintDialogMode.Login;
    /**
     * Restores the idle hint and icon; it is posted on statusText, so it runs on the UI thread.
     */
    private Runnable resetStatusRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setTextColor(Color.parseColor("#42000000"));
            statusText.setText(statusText.getResources().getString(R.string.fingerprint_hint));
            iconView.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    public void setMode(FingerprintDialogMode mode) {
        this.mode = mode;
    }

    public void setListener(FingerprintDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Needs onCreateView to have run, because iconView and statusText are only assigned there.
     */
    public void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusText.setTextColor(Color.parseColor("#F4511E"));
        statusText.setText(error);
        // Removing the pending reset first restarts the window, so a second error 1000 ms after
        // the first stays for a full 1500 ms rather than 500.
        statusText.removeCallbacks(resetStatusRunnable);
        statusText.postDelayed(resetStatusRunnable, errorResetDelay);
    }

    public void showSuccess() {
        // Drops any pending reset so a recent error cannot overwrite the success text.
        statusText.removeCallbacks(resetStatusRunnable);
        statusText.setTextColor(Color.parseColor("#009688"));
        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusText.setText(statusText.getResources().getString(R.string.fingerprint_success));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained fragment keeps its mode and listener across configuration changes instead
        // of being rebuilt without them.
        setRetainInstance(true);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null here because the fragment is shown as a dialog through show().
        getDialog().setTitle(getString(R.string.sign_in));
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        cancelButton = (Button) v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener is optional, so a cancel without one just dismisses.
                if (listener != null)
                    listener.onCancel();
                dismiss();
            }
        });
        iconView = (ImageView) v.findViewById(R.id.fingerprint_icon);
        statusText = (TextView) v.findViewById(R.id.fingerprint_status);
        TextView description = (TextView) v.findViewById(R.id.fingerprint_description);
        // Login shows only the login text; askFingerPrintLogin puts the setup text first and
        // offers password use in place of plain cancel.
        if (mode == FingerprintDialogMode.Login) {
            description.setText(getString(R.string.fingerprint_Login_description));
            cancelButton.setText(getString(R.string.tv_cancel_button));
        } else {
            description.setText(getString(R.string.fingerprint_Auth_description) + "\n\n" +
                    getString(R.string.fingerprint_Login_description));
            cancelButton.setText(getString(R.string.use_password));
        }
        return v;
    }

    /**
     * The back key cancels the prompt as the cancel button does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null)
            listener.onCancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // State 2 is reported on pause and state 1 on resume.
        if (listener != null)
            listener.onStateChanged(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null)
            listener.onStateChanged(1);
    }

    /**
     * onStateChanged receives 1 on resume and 2 on pause.
     */
    public interface FingerprintDialogListener {
        void onCancel();

        void onStateChanged(int state);
    }

    public enum FingerprintDialogMode {
        Login,
        askFingerPrintLogin
    }

}
