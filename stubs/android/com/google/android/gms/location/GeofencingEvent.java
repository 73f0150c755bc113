// Stand-in for Google Play services location (com.google.android.gms:play-services-location): only the members the app calls.
// Reads the extras that GeofencingClient.fireTransition puts on the fence's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "gms.geofence.transition";
    static final String EXTRA_IDS = "gms.geofence.ids";

    private int transition = -1;
    private final List<Geofence> triggering = new ArrayList<>();

    public static GeofencingEvent fromIntent(Intent intent) {
        GeofencingEvent ev = new GeofencingEvent();
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) return ev;
        ev.transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        if (ids != null) for (String id : ids) ev.triggering.add(new Geofence.Builder().setRequestId(id).build());
        return ev;
    }

    public boolean hasError() { return transition == -1; }
    public int getGeofenceTransition() { return transition; }
    public List<Geofence> getTriggeringGeofences() { return triggering; }
}
