package com.galraria.fsf_library.Geofence;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One circle to watch around a waiting area. Number 0 is the near circle (the area's own radius),
 * number 1 the far one (its fence distance). Areas sharing a center share one region, so a region
 * holds a list of area ids; its request id is "id,id,..._number".
 */
public class GeofenceRegion {
    /**
     * Area ids sharing this center, in insertion order; that order is the order they take in the
     * request id.
     */
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final String name;
    private final String description;
    private final LatLng center;
    private final int radius;
    private final int loiteringSeconds;
    private final int iconRes;
    private final int number;

    public GeofenceRegion(int id, String name, String description, LatLng center, int radius, int loiteringSeconds, int iconRes, int number) {
        ids.add(id);
        this.name = name;
        this.description = description;
        this.center = center;
        this.radius = radius;
        this.loiteringSeconds = loiteringSeconds;
        this.iconRes = iconRes;
        this.number = number;
    }

    public void addId(int id) {
        // Duplicates are skipped, so adding area 7 twice still gives "3,7_1", not "3,7,7_1".
        if (!ids.contains(id)) ids.add(id);
    }

    /**
     * Built from the name, not the ids, so it differs from the request id.
     */
    public String getKey() {
        return name + "_" + number;
    }

    public String getRequestId() {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        // Ids 3 and 7 with number 1 give "3,7_1"; the receiver splits on "_" and reads "1" as the
        // far circle.
        return sb.append('_').append(number).toString();
    }

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }

    public int getNumber() {
        return number;
    }
}
