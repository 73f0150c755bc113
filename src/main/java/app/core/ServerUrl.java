package app.core;

import android.content.Context;

import app.ids.ResourceIdsEight;

public class ServerUrl {

    /**
     * An empty string means not loaded yet. Setting "" forces a reload from the resource on the
     * next get.
     */
    private static String value = "";

    public static String getCachedString(Context context) {
        if (value.isEmpty()) {
            value = context.getString(ResourceIdsEight.serverUrl);
        }
        return value;
    }

    public static void setCachedString(String value) {
        ServerUrl.value = value;
    }
}
