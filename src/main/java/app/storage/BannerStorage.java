package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.galraria.fsf_library.Beans.Beans.BannerBeans;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import app.core.LogTags;

/**
 * Small key/value store on SharedPreferences: named files for the session user, the last call and
 * the "loadInfo" flags, and the banner data in the library's preference file.
 */
public class BannerStorage {

    public String getString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void putString(Context context, String file, String key, String value) {
        // apply() makes the value readable at once and writes the file in the background.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * store, clear and load always use the file named by LogTags.getPrefsName(). getString and
     * putString take the file from the caller.
     */
    public void store(String value, String key, Context context) {
        putString(context, LogTags.getPrefsName(), key, value);
    }

    public void clear(String key, Context context) {
        context.getSharedPreferences(LogTags.getPrefsName(), Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /** The banner stored as JSON under key, or null when none is stored. */
    public BannerBeans load(String key, Context context) {
        String json = getString(context, LogTags.getPrefsName(), key, "");
        // A missing key reads back as "" and so also gives null.
        return json.equals("") ? null : new Gson().fromJson(json, BannerBeans.class);
    }

    /** The bitmap as a Base64 JPEG, the form the server's upload fields take. */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 90 of 100. NO_WRAP leaves out line breaks, so the text fits a single form
        // field.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
