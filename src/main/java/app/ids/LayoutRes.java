/*
 * Aliases generated layout ids for the student grid, guardian, vehicle, notification and pickup
 * screens and their items.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** Layout ids. */
public final class LayoutRes {
    /**
     * STUDENT_ITEM and itemLayout point to different layouts: the grid item and the grid panel.
     */
    public static final int STUDENT_ITEM = R.layout.student_grid_item;
    public static final int itemLayout = R.layout.student_grid_panel;
    public static final int guardianItem = R.layout.guardian_item;
    public static final int guardianScreen = R.layout.guardian_screen;
    public static final int itemVehicleColor = R.layout.vehicle_color_item;
    public static final int notification_item = R.layout.notification_item;
    public static final int vehicleList = R.layout.vehicle_list;
    public static final int vehicleRow = R.layout.vehicle_row;
    public static final int pickupPanel = R.layout.pickup_panel;
}
