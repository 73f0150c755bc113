/*
 * Names string ids for request and go-out-alone errors, the device-reset confirmation, the
 * received, sent and not-sent statuses, and the reset, send-phone and send-code actions.
 */
package resources;

import com.solranor.fsfpasb.R;

/** String ids. */
public final class StringRes {
    public static final int request_error = R.string.request_error;
    public static final int confirm_reset_device = R.string.confirm_reset_device;
    public static final int go_out_alone_error = R.string.go_out_alone_error;
    public static final int status_received = R.string.status_received;
    public static final int status_sent = R.string.status_sent;
    public static final int status_not_sent = R.string.status_not_sent;
    public static final int reset_device = R.string.reset_device;
    public static final int send_phone = R.string.send_phone;
    public static final int send_code = R.string.send_code;
    /**
     * Shown when there is no expiration date; confirm and cancel label the dialog buttons.
     */
    public static final int no_expiration_date = R.string.no_expiration_date;
    public static final int confirm = R.string.action_confirm;
    public static final int cancel = R.string.action_cancel;
}
