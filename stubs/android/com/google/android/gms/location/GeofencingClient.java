// Stand-in for Google Play services location (com.google.android.gms:play-services-location): only the members the app calls.
// The device's geofence service is one registry per device (the application here: each test run
// starts a new one, with no fences): added fences stay with their PendingIntent until removed. A
// run plays the device crossing a fence with fireTransition, which sends each matching
// PendingIntent the extras GeofencingEvent.fromIntent reads. Fences added with
// INITIAL_TRIGGER_ENTER fire ENTER at once when the device's last known location lies inside them.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final Map<PendingIntent, List<Geofence>> registered = new LinkedHashMap<>();
    private static Context device;
    private final Context context;

    GeofencingClient(Context context) {
        this.context = onDevice(context);
    }

    private static Context onDevice(Context context) {
        synchronized (registered) {
            if (device != context.getApplicationContext()) registered.clear();
            return device = context.getApplicationContext();
        }
    }

    /**
     * No location-permission check here, unlike Play services, which needs fine-location
     * permission for this call.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        synchronized (registered) {
            List<Geofence> list = registered.get(intent);
            if (list == null) registered.put(intent, list = new ArrayList<>());
            for (Geofence g : request.getGeofences()) {
                list.removeIf(old -> old.getRequestId().equals(g.getRequestId()));
                list.add(g);
            }
        }
        Location here = lastKnownLocation();
        if (here != null && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
            send(context, intent, request.getGeofences(), Geofence.GEOFENCE_TRANSITION_ENTER, here);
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
        onDevice(context);
        synchronized (registered) {
            copy = new LinkedHashMap<>(registered);
        }
        for (Map.Entry<PendingIntent, List<Geofence>> e : copy.entrySet()) {
            fired += send(context, e.getKey(), e.getValue(), transition, location);
        }
        return fired;
    }

    /** Sends the intent the fences of the list that the transition at this location fires; returns how many. */
    private static int send(Context context, PendingIntent intent, List<Geofence> fences, int transition, Location location) {
        ArrayList<String> ids = new ArrayList<>();
        for (Geofence g : fences) {
            float[] d = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), g.getLatitude(), g.getLongitude(), d);
            boolean inside = d[0] <= g.getRadius();
            boolean matches = transition == Geofence.GEOFENCE_TRANSITION_ENTER ? inside : !inside;
            if (matches && (g.getTransitionTypes() & transition) != 0) ids.add(g.getRequestId());
        }
        if (ids.isEmpty()) return 0;
        Intent fill = new Intent();
        fill.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        fill.putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids);
        try {
            intent.send(context, 0, fill);
            return ids.size();
        } catch (PendingIntent.CanceledException ex) {
            synchronized (registered) {
                registered.remove(intent);
            }
            return 0;
        }
    }

    /** Where the device is: the newest fix any provider knows, or null. */
    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }
}
