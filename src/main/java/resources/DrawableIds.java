/*
 * Names the waiting-area lane icon drawable id.
 */
package resources;

import com.solranor.fsfpasb.R;

public final class DrawableIds {
    public static final int waitingAreaIcon = R.drawable.lane_waiting_area;
}
