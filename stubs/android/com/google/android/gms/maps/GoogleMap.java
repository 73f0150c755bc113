// Stand-in for Google Maps SDK (com.google.android.gms:play-services-maps): only the members the app calls.
// Keeps what the app puts on the map (markers, circles, camera), so a run can read it back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Records calls instead of drawing; longClick, dragMarker, getMarkers and getCameraTarget exist
 * only here, not on the public GoogleMap.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerDragListener dragListener;
    private OnMapLongClickListener longClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options);
        circles.add(c);
        return c;
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /**
     * Jumps at once, where the real map animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * No location-permission check, unlike the real call, which throws SecurityException.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public void setMapType(int type) { mapType = type; }
    public void setOnMarkerDragListener(OnMarkerDragListener l) { dragListener = l; }
    public void setOnMapLongClickListener(OnMapLongClickListener l) { longClickListener = l; }

    public List<Marker> getMarkers() { return markers; }
    public LatLng getCameraTarget() { return cameraTarget; }

    /** The user long-presses the map at a point. */
    public void longClick(LatLng point) {
        if (longClickListener != null) longClickListener.onMapLongClick(point);
    }

    /** The user drags a marker to a point. */
    public void dragMarker(Marker marker, LatLng to) {
        if (dragListener == null) return;
        dragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        dragListener.onMarkerDrag(marker);
        dragListener.onMarkerDragEnd(marker);
    }
}
