package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values on SharedPreferences: the app's own file for the login keys, or a named file.
 */
public class AppPreferences {
    private static final String FILE = "FSFAppPrefs";

    public String getPref(Context context, String file, String key, String defaultValue) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void setPref(Context context, String file, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply writes to disk in the background; a read right after already sees the new value.
        editor.apply();
    }

    /** An unset key reads as "". */
    public String getValue(String key, Context context) {
        return getPref(context, FILE, key, "");
    }

    public void putValue(String value, String key, Context context) {
        setPref(context, FILE, key, value);
    }

    /**
     * Same order as putValue: the value comes first, then the key.
     */
    public void save(String value, String key, Context context) {
        putValue(value, key, context);
    }
}
