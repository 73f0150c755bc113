/*
 * Handles a received broadcast by creating a GeofenceChecker for the given context, logging a
 * wake-up message through that checker and then asking it to check geofences.
 */
package com.galraria.fsf_library.Geofence;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.core.AppLogger;
import app.core.LogTags;

public class BootCompleteReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log(LogTags.getTag(), "BootCompleteReceiver -  BootCompleteReceiver Registering GeoFence");
        // Geofences are lost on reboot, so they are checked and registered again here
        GeofenceChecker geofenceChecker = new GeofenceChecker(context);
        // Logs through the checker's own log method, separate from the AppLogger call above.
        geofenceChecker.log("Waking up - Check geofences");
        geofenceChecker.checkGeofences();
    }
}
