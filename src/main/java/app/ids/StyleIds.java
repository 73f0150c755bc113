/*
 * Aliases the generated id of the pickup dialog theme style.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** Style ids. */
public final class StyleIds {
    public static final int alertDialogTheme = R.style.PickupDialogTheme;
}
