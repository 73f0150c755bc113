/*
 * Aliases generated view ids; fab here is the same R.id.fab that ViewIds.addVehicleButton holds.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** View ids. */
public final class IdRes {
    public static final int swipeRefresh = R.id.swipeRefresh;
    public static final int progressBar = R.id.progressBar;
    public static final int listView = R.id.listView;
    public static final int fab = R.id.fab;
    public static final int snackbarAnchor = R.id.snackbarAnchor;
}
