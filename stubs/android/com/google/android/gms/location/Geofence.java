// Stand-in for Google Play services location (com.google.android.gms:play-services-location): only the members the app calls.
package com.google.android.gms.location;

/**
 * build() here checks nothing, where Play services throws IllegalArgumentException when region,
 * transition types, expiration or request ID is unset.
 */
public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private String requestId;
    private double latitude, longitude;
    private float radius;
    private int transitionTypes;
    private long expiration;

    public String getRequestId() { return requestId; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public int getTransitionTypes() { return transitionTypes; }

    public static class Builder {
        private final Geofence g = new Geofence();

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            g.latitude = latitude; g.longitude = longitude; g.radius = radius;
            return this;
        }
        public Builder setRequestId(String requestId) { g.requestId = requestId; return this; }
        public Builder setTransitionTypes(int types) { g.transitionTypes = types; return this; }
        public Builder setExpirationDuration(long millis) { g.expiration = millis; return this; }
        public Geofence build() { return g; }
    }
}
