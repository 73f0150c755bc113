/*
 * Returns fixed app strings and keys, and resolves colour resources. Several methods only return
 * another method's value.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class LogTags {

    public static int getColorCompat(Context context, int color) {
        int value;
        // From API 23, ContextCompat.getColor is used. Older versions read the colour from
        // Resources directly.
        if (Build.VERSION.SDK_INT >= 23) {
            value = ContextCompat.getColor(context, color);
        } else {
            value = context.getResources().getColor(color);
        }
        return value;
    }

    public static String getAppName() {
        return "PickupApp";
    }

    public static String getTag() {
        return getAppName();
    }

    public static String getPrefsName() {
        return "FSFLibPrefs";
    }

    public static int getDefaultValue() {
        return -97;
    }

    public static String getBannerPrefKey() {
        return "preferenceBanner";
    }

    public static String getBannerFileName() {
        return "bannerFile.txt";
    }

    /**
     * The context argument is not used; the same fixed address is always returned.
     */
    public static String getSearchUrl(Context ctx) {
        return "https://api.pickup.example/v1/getSchools/searchSchools";
    }

    public static String logTag() {
        return getAppName();
    }

    public static int getColor(Context context, int color) {
        return getColorCompat(context, color);
    }

    public static String prefsName() {
        return getPrefsName();
    }

    public static String getBannerKey() {
        return getBannerPrefKey();
    }

    public static String getTimeKey() {
        return "preferenceBannerTime";
    }
}
