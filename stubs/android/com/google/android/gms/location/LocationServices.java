// Stand-in for Google Play services location (com.google.android.gms:play-services-location): only the members the app calls.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
