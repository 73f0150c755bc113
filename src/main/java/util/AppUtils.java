package util;

import android.content.Context;

import com.solranor.applink.AppLinkApplication;

import app.core.LogTags;
import app.core.ServerUrl;

/**
 * App-wide constants: the log tag, the server return codes the screens compare against, the
 * logout URLs and the preference keys the login keeps.
 */
public class AppUtils {

    public static int getColor(Context context, int color) {
        return LogTags.getColorCompat(context, color);
    }

    /**
     * tag(), getTag() and logTag() all return this same text.
     */
    public static String getLogTag() {
        return "FSFApp";
    }

    public static String getTag() {
        return getLogTag();
    }

    public static String tag() {
        return getLogTag();
    }

    public static String logTag() {
        return getLogTag();
    }

    /** Login return id of a stored token the server no longer accepts. */
    public static int getNetworkErrorCode() {
        return -1;
    }

    /**
     * Same value as getNetworkErrorCode, so a check against either one matches both cases.
     */
    public static int loginErrorCode() {
        return -1;
    }

    /** Return id of a request whose session token has expired: the user must log in again. */
    public static int getForceLoginCode() {
        return -10;
    }

    /**
     * Alias: both names give -10.
     */
    public static int getInvalidSessionCode() {
        return getForceLoginCode();
    }

    public static String getUnregisterDeviceUrl() {
        // The path is appended straight to the base URL, so the stored base must end with "/".
        return ServerUrl.getBaseUrl(AppLinkApplication.getInstance()) + "v1/user/unregisterDevice";
    }

    public static String getLogoutUrl() {
        return ServerUrl.getBaseUrl(AppLinkApplication.getInstance()) + "v1/user/doLogoff";
    }

    public static String getPhoneMaskKey() {
        return "phoneMask";
    }

    public static String getPhoneMaxNumberKey() {
        return "phoneMaxNumber";
    }

    public static String getUseSmsLoginKey() {
        return "useSmsLogin";
    }

    /** The chosen school's address, which is the server base URL. */
    public static String getAddressKey() {
        return "serverUrl";
    }

    public static String getDocumentNameKey() {
        return "documentName";
    }

    public static String getSchoolCodeKey() {
        return "schoolCode";
    }

    public static String getSchoolSelectedKey() {
        return "schoolSelected";
    }

    public static String getSingleSignOnTypeKey() {
        return "singleSignOnType";
    }

    public static String getOAuth2TypeKey() {
        return "oAuth2Type";
    }

    public static String getOAuth2UrlKey() {
        return "oAuth2Url";
    }

    public static String keyAdtSchoolCode() {
        return "adtSchoolCode";
    }

    public static String keyArrivalDistance() {
        return "arrivalDistance";
    }

    public static String keyBattery() {
        return "battery";
    }

    public static String keyBusVideo() {
        return "busVideo";
    }

    public static String keyLastCall() {
        return "lastCall";
    }

    public static String keyQuadTime() {
        return "quadTime";
    }

    /**
     * Same key as getSchoolCodeKey, so both names read and write one preference.
     */
    public static String keySchoolCode() {
        return getSchoolCodeKey();
    }

    /**
     * Same key as getAddressKey ("serverUrl").
     */
    public static String keyServerUrl() {
        return getAddressKey();
    }

    public static String keyTicketEnabled() {
        return "ticketEnabled";
    }

    public static String keyToken() {
        return "token";
    }

    public static String keyUseBeacon() {
        return "useBeacon";
    }

    public static String keyUserData() {
        return "userData";
    }
}
