// Stand-in for Google Play services location (com.google.android.gms:play-services-location): only the members the app calls.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * build() accepts no geofences here; Play services throws IllegalArgumentException for an empty
 * request.
 */
public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;

    private final List<Geofence> geofences = new ArrayList<>();
    private int initialTrigger;

    public List<Geofence> getGeofences() { return geofences; }
    public int getInitialTrigger() { return initialTrigger; }

    public static class Builder {
        private final GeofencingRequest r = new GeofencingRequest();

        public Builder setInitialTrigger(int trigger) { r.initialTrigger = trigger; return this; }
        public Builder addGeofences(List<Geofence> list) { r.geofences.addAll(list); return this; }
        public GeofencingRequest build() { return r; }
    }
}
