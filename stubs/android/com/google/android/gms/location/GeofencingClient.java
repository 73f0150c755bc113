// Stand-in for Google Play services location (com.google.android.gms:play-services-location): only the members the app calls.
// The device's geofence service is one registry per process: added fences stay with their
// PendingIntent until removed. A run plays the device crossing a fence with fireTransition,
// which sends each matching PendingIntent the extras GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final Map<PendingIntent, List<Geofence>> registered = new LinkedHashMap<>();
    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        synchronized (registered) {
            List<Geofence> list = registered.get(intent);
            if (list == null) registered.put(intent, list = new ArrayList<>());
            for (Geofence g : request.getGeofences()) {
                list.removeIf(old -> old.getRequestId().equals(g.getRequestId()));
                list.add(g);
            }
        }
        return Task.done(null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        synchronized (registered) {
            registered.remove(intent);
        }
        return Task.done(null);
    }

    /**
     * The device at this location: every registered fence whose circle holds the location (for
     * ENTER) or does not hold it (for EXIT) and that watches the transition fires its PendingIntent.
     * Returns how many fences fired.
     */
    public static int fireTransition(Context context, int transition, Location location) {
        int fired = 0;
        Map<PendingIntent, List<Geofence>> copy;
        synchronized (registered) {
            copy = new LinkedHashMap<>(registered);
        }
        for (Map.Entry<PendingIntent, List<Geofence>> e : copy.entrySet()) {
            ArrayList<String> ids = new ArrayList<>();
            for (Geofence g : e.getValue()) {
                float[] d = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), g.getLatitude(), g.getLongitude(), d);
                boolean inside = d[0] <= g.getRadius();
                boolean matches = transition == Geofence.GEOFENCE_TRANSITION_ENTER ? inside : !inside;
                if (matches && (g.getTransitionTypes() & transition) != 0) ids.add(g.getRequestId());
            }
            if (ids.isEmpty()) continue;
            Intent fill = new Intent();
            fill.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fill.putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids);
            try {
                e.getKey().send(context, 0, fill);
                fired += ids.size();
            } catch (PendingIntent.CanceledException ex) {
                synchronized (registered) {
                    registered.remove(e.getKey());
                }
            }
        }
        return fired;
    }
}
