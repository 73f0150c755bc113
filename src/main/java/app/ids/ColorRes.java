/*
 * Gathers colour resource ids under short names. Several are aliases of one resource: colorFab and
 * fabRipple, the three progress names, and colorSnackAction with snackbarActionText. Despite the
 * similar name, snackbarAction points to a different resource than colorSnackAction.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** Colour ids. */
public final class ColorRes {
    public static final int colorFab = R.color.fab_ripple;
    public static final int fabRipple = R.color.fab_ripple;
    public static final int colorProgress = R.color.progress_tint;
    public static final int progressColor = R.color.progress_tint;
    public static final int progressTint = R.color.progress_tint;
    public static final int colorSnackAction = R.color.snackbar_action;
    public static final int snackbarActionText = R.color.snackbar_action;
    /**
     * Each lane colour from here on maps to its own resource.
     */
    public static final int buttonTextActive = R.color.lane_button_text_active;
    public static final int buttonTextInactive = R.color.lane_button_text_inactive;
    public static final int loadingIndicator = R.color.lane_loading;
    public static final int snackbarAction = R.color.lane_snackbar_action;
    public static final int textDisabled = R.color.lane_text_disabled;
    public static final int textEnabled = R.color.lane_text_enabled;
    public static final int waitingAreaFill = R.color.lane_waiting_area_fill;
}
