/*
 * Holds one literal id and alertDialogTheme, bound to the R.style entry PickupDialogTheme.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/**
 * Resource identifiers.
 */
public final class ResourceIdsNine {

    public static final int idA = 0x7F1200F7;
    public static final int alertDialogTheme = R.style.PickupDialogTheme;
}
