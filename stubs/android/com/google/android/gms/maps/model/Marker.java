// Stand-in for Google Maps SDK (com.google.android.gms:play-services-maps): only the members the app calls.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private final String title;

    public Marker(MarkerOptions o) {
        position = o.position;
        title = o.title;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng p) { position = p; }
    public String getTitle() { return title; }
}
