/*
 * Names the alert dialog theme style id for dialogs built with these ids.
 */
package resources;

import com.solranor.fsfpasb.R;

/** Style ids. */
public final class StyleRes {
    public static final int alert_dialog = R.style.PickupDialogTheme;
}
