/*
 * Names the dialog theme style id for dialogs built with these ids.
 */
package ids;

import com.solranor.fsfpasb.R;

/** Style ids. */
public final class StyleRes {
    public static final int dialogTheme = R.style.PickupDialogTheme;
}
