package geofence;

/** Marker the car head-unit service declares; none of its members is used. */
public interface GeofenceArea {
}
