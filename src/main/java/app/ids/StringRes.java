/*
 * Aliases generated string ids: the title pair maps to the student grid's guardians and history
 * titles, beside a link error and a retry action.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** String ids. */
public final class StringRes {
    public static final int titleFirstPosition = R.string.student_grid_title_guardians;
    public static final int titleOtherPositions = R.string.student_grid_title_history;
    public static final int errorOpenLink = R.string.banner_error_open_link;
    public static final int retry = R.string.action_retry;
}
