package app.core;

import android.util.Log;

/**
 * Small wrapper around android.util.Log that only logs while debugging is enabled.
 */
public class AppLogger {

    /**
     * Nothing shown changes this flag, so every message reaches Log.v.
     */
    private static boolean debugEnabled = true;

    public static void logVerbose(String tag, String message) {
        if (debugEnabled) Log.v(tag, message);
    }

    public static void log(String tag, String message) {
        logVerbose(tag, message);
    }
}
