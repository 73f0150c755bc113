/*
 * Caches the server base URL in a static field shared by the whole process.
 */
package app.core;

import android.content.Context;

import app.ids.ResourceIdsEight;
import util.AppPreferences;
import util.AppUtils;

public class ServerUrl {

    private static String value = "";

    public static String getCachedString(Context context) {
        // the chosen school's address (endereco), kept across restarts, before the resource default
        if (value.isEmpty()) value = new AppPreferences().getValue(AppUtils.keyServerUrl(), context);
        // If preferences also hold nothing, the bundled string resource becomes the cached value.
        if (value.isEmpty()) {
            value = context.getString(ResourceIdsEight.serverUrl);
        }
        return value;
    }

    /**
     * Changes only the in-memory cache, not preferences. Setting "" makes the next read resolve
     * the value again.
     */
    public static void setCachedString(String value) {
        ServerUrl.value = value;
    }

    public static String getBaseUrl(Context context) {
        return getCachedString(context);
    }

    public static String getServerUrl(Context context) {
        return getBaseUrl(context);
    }

    public static String getUrl(Context context) {
        return getBaseUrl(context);
    }

    public static void setBaseUrl(String value) {
        setCachedString(value);
    }
}
