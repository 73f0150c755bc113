/*
 * Gives app code short names for generated drawable ids, so callers use these fields rather than
 * R.drawable directly.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** Drawable ids. */
public final class DrawableRes {
    /**
     * PLACEHOLDER and placeholder hold the same id, student_placeholder, so either can be used.
     */
    public static final int PLACEHOLDER = R.drawable.student_placeholder;
    public static final int placeholder = R.drawable.student_placeholder;
    public static final int profilePlaceholder = R.drawable.profile_placeholder;
    public static final int fabIcon = R.drawable.fab_add_guardian;
    public static final int colorBackground = R.drawable.color_item_background;
    /**
     * Pairs with colorBackground: one drawable for a colour item, the other for the selected one.
     */
    public static final int selectedColorBackground = R.drawable.color_item_selected;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int notificationLargeIcon = R.drawable.notification_large_icon;
    public static final int buttonActive = R.drawable.lane_button_active;
    public static final int buttonInactive = R.drawable.lane_button_inactive;
}
