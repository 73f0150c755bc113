/*
 * When GeofenceManager reports students scheduled for today, this registers the geofences through
 * removeGeofences(true); otherwise it does nothing. It logs either outcome. It keeps only the
 * application context, so no activity is held by the manager.
 */
package com.galraria.fsf_library.Geofence;

import android.content.Context;

/**
 * Registers the geofences again (after a reboot) when students are scheduled for today.
 */
public class GeofenceChecker {
    private final GeofenceManager geofenceManager;

    public GeofenceChecker(Context context) {
        geofenceManager = new GeofenceManager(context.getApplicationContext());
    }

    public void log(String message) {
        geofenceManager.writeLog(message);
    }

    public void checkGeofences() {
        if (geofenceManager.hasScheduleForToday()) {
            log("Scheduled students today - registering geofences");
            geofenceManager.removeGeofences(true);
        } else {
            log("No students scheduled today");
        }
    }
}
