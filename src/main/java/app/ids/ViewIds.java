/*
 * Aliases generated view ids, several under names that differ from the ids they hold.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** View ids. */
public final class ViewIds {
    public static final int titleText = R.id.titleText;
    public static final int bannerImage = R.id.bannerImage;
    public static final int studentGrid = R.id.studentGrid;
    /**
     * Holds R.id.fab, the same id as IdRes.fab.
     */
    public static final int addVehicleButton = R.id.fab;
    public static final int vehicleTitle = R.id.vehicleTitle;
    public static final int vehicleColor = R.id.vehicleColor;
    public static final int selectButton = R.id.selectButton;
    public static final int editButton = R.id.editButton;
    public static final int deleteButton = R.id.deleteButton;
    public static final int applyButton = R.id.applyButton;
    public static final int divider = R.id.divider;
    /**
     * The notification switch is sw_notifications, the toggle switch is sw_fingerprint, and the
     * secret tap view is tv_version, the version text that SettingsView makes clickable.
     */
    public static final int notificationSwitch = R.id.sw_notifications;
    public static final int toggleSwitch = R.id.sw_fingerprint;
    public static final int secretTapView = R.id.tv_version;
    public static final int privacyTermsButton = R.id.bt_privacyTerms;
}
