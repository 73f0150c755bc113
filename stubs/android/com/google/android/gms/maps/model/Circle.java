// Stand-in for Google Maps SDK (com.google.android.gms:play-services-maps): only the members the app calls.
package com.google.android.gms.maps.model;

public class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) { this.options = options; }
}
