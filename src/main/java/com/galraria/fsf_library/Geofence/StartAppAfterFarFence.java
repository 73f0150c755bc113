package com.galraria.fsf_library.Geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Date;

/**
 * Receives the geofence transitions and the scheduled wake-ups. A wake-up with students scheduled
 * for today registers the fences again inside the call hours (once every 3 hours, or at once after
 * a new schedule or a far-fence entry), so a guardian who is already inside gets the initial enter
 * event; outside them it moves the wake-up to the next call hour, except on weekends. Entering the
 * far circle stamps the scheduled students' far-fence entry and, while the device is still outside
 * the near circles, sets a wake-up for its estimated arrival; entering the near circle calls them.
 */
public class StartAppAfterFarFence extends BroadcastReceiver {
    static final String ACTION_WAKE_UP = "com.galraria.fsf_library.Geofence.WAKE_UP";

    public static void scheduleAt(Context context, Date date, GeofenceManager geofenceManager) {
        if (date == null) {
            geofenceManager.writeLog("No call hour to schedule the wake-up");
            return;
        }
        geofenceManager.writeLog("Wake-up scheduled at " + date);
        Intent intent = new Intent(context, StartAppAfterFarFence.class).setAction(ACTION_WAKE_UP);
        // FLAG_IMMUTABLE exists only from API 23; newer Android requires a mutability flag on
        // every PendingIntent.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // The request code is the time in seconds. Different times make separate alarms. The same
        // second again matches the existing PendingIntent and replaces the earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) (date.getTime() / 1000), intent, flag | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set() is inexact on modern Android, so the wake-up may arrive somewhat late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi);
    }

    public static void scheduleAfterSeconds(Context context, int seconds, GeofenceManager geofenceManager) {
        // 1000L keeps the multiplication in long; 600 s becomes 600000 ms from now.
        scheduleAt(context, new Date(System.currentTimeMillis() + seconds * 1000L), geofenceManager);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceManager geofenceManager = new GeofenceManager(context.getApplicationContext());
        if (ACTION_WAKE_UP.equals(intent.getAction())) {
            geofenceManager.writeLog("Wake-up");
            geofenceManager.logLocationStatus(context);
            // No schedule today: nothing is registered and no further wake-up is set.
            if (!geofenceManager.hasScheduleForToday()) return;
            if (!geofenceManager.isInsideAnyCallHour(context)) {
                // On a weekend no wake-up is set, so none follows until something else schedules
                // one.
                if (geofenceManager.isWeekend()) geofenceManager.writeLog("Weekend, outside the call hours");
                else scheduleAt(context, geofenceManager.getEarliestCallDate(), geofenceManager);
            } else if (geofenceManager.isGeofenceHourExpired()) {
                geofenceManager.saveGeofenceHour(false);
                geofenceManager.removeAllGeofences();
            }
            // A wake-up intent carries no geofencing event and must not reach the parsing below.
            return;
        }
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // fromIntent gives null for an intent that is not a geofence event.
        if (event == null || event.hasError()) {
            geofenceManager.writeLog("Geofence event error");
            return;
        }
        int transition = event.getGeofenceTransition();
        geofenceManager.writeLog("Geofence transition " + transition);
        // Exit and dwell transitions are only logged.
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER) return;
        for (Geofence fence : event.getTriggeringGeofences()) {
            // "3,7_1" gives areas "3,7" and circle "1". A missing or other number counts as the
            // near circle and calls the students.
            String[] parts = fence.getRequestId().split("_");
            String waitingAreas = parts[0];
            if (parts.length > 1 && parts[1].equals("1")) {
                // A far-circle entry for areas with no scheduled students is ignored.
                if (geofenceManager.getScheduledStudentsForArea(waitingAreas, true).isEmpty()) continue;
                Location location = geofenceManager.getCurrentLocation();
                // Without a current location, no stamp is saved and no wake-up is set.
                if (location != null && !geofenceManager.loadGeofenceAreasNear(context, location).isEmpty()) {
                    geofenceManager.saveGeofenceHour(true);
                    scheduleAfterSeconds(context, geofenceManager.estimateArrivalSeconds(location), geofenceManager);
                }
            } else {
                geofenceManager.callStudents(waitingAreas);
            }
        }
    }
}
