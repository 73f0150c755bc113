/*
 * Names the retry, confirm and cancel string ids by their role: the snackbar action and the dialog
 * buttons.
 */
package ids;

import com.solranor.fsfpasb.R;

/** String ids. */
public final class StringRes {
    public static final int snackbarAction = R.string.action_retry;
    public static final int positiveButton = R.string.action_confirm;
    public static final int negativeButton = R.string.action_cancel;
}
