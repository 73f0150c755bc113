/*
 * Aliases the generated dimension id for a vehicle row's minimum height.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** Dimension ids. */
public final class DimenIds {
    public static final int rowMinHeight = R.dimen.vehicle_row_min_height;
}
