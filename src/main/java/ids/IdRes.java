/*
 * Maps view ids to constants by role: progress bar, status icon, swipe refresh, banner image, the
 * main, left and right floating buttons, the guardian list and the snackbar anchor.
 */
package ids;

import com.solranor.fsfpasb.R;

/** View ids. */
public final class IdRes {
    public static final int progressBar = R.id.progressBar;
    public static final int statusIcon = R.id.statusIcon;
    public static final int swipeRefresh = R.id.swipeRefresh;
    public static final int bannerImage = R.id.bannerImage;
    public static final int mainFab = R.id.mainFab;
    public static final int leftFab = R.id.leftFab;
    public static final int rightFab = R.id.rightFab;
    public static final int guardianList = R.id.guardianList;
    public static final int snackbarAnchor = R.id.snackbarAnchor;
}
