/*
 * Aliases generated string ids for dialog actions, the vehicle delete message and the settings
 * switches' on and off messages.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** String ids. */
public final class StringIds {
    public static final int cancelOption = R.string.action_cancel;
    public static final int confirmOption = R.string.action_confirm;
    public static final int deleteVehicleMessage = R.string.vehicle_delete_message;
    public static final int notificationsEnabledMessage = R.string.settings_notificationsOn;
    public static final int notificationsDisabledMessage = R.string.settings_notificationsOff;
    /**
     * Despite their generic names, both toggle messages map to the fingerprint setting strings.
     */
    public static final int toggleEnabledMessage = R.string.settings_fingerprintOn;
    public static final int toggleDisabledMessage = R.string.settings_fingerprintOff;
}
