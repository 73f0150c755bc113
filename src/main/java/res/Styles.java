/*
 * Names the dialog theme style id for dialogs built with these ids.
 */
package res;

import com.solranor.fsfpasb.R;

public final class Styles {
    public static final int dialogTheme = R.style.PickupDialogTheme;
}
