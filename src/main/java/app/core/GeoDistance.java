/*
 * Computes great-circle distances with the spherical law of cosines on a 6371 km Earth radius,
 * rounded to two decimals of a kilometre. It also decides whether a user is inside a waiting area,
 * whose radius is widened by the accuracy of the session's last location plus a fixed 100 m. When
 * a GeofenceManager is given, the inputs and the outcome are written to its log.
 */
package app.core;

import com.galraria.fsf_library.Geofence.GeofenceManager;

import java.text.DecimalFormat;

public class GeoDistance {

    public static double distanceKm(double lata1, double longa1, double lata2, double longa2) {
        // Latitudes become colatitudes (90 minus latitude) in radians. For example, two equator
        // points one degree of longitude apart give cos(1°) ≈ 0.99985, an arc of about 0.017453
        // rad, and 6371 × 0.017453 ≈ 111.19 km.
        double phi1 = (90 - lata2) * Math.PI / 180;
        double phi2 = (90 - lata1) * Math.PI / 180;
        double cos = (Math.sin(phi1) * Math.sin(phi2) * Math.cos((longa1 - longa2) * Math.PI / 180)
                + Math.cos(phi1) * Math.cos(phi2));
        // Rounding can put the cosine of two equal points just above 1, where acos gives NaN.
        double arc = Math.acos(Math.min(1, cos));
        double dist = 6371 * arc;
        // DecimalFormat follows the default locale and may print a comma as the decimal separator.
        // The replace turns it into a dot so parseDouble accepts it. Rounding to 0.01 km means
        // distances move in 10 m steps.
        DecimalFormat df = new DecimalFormat("0.00");
        String distance = df.format(dist);
        return Double.parseDouble(distance.replace(",", "."));
    }

    public boolean isInsideGeofence(double userLatitude,
                                    double userLongitude,
                                    double areaLatitude,
                                    double areaLongitude,
                                    int areaRadiusMeters,
                                    String geofenceType,
                                    GeofenceManager geofenceManager) {
        double dist = distanceKm(userLatitude, userLongitude, areaLatitude, areaLongitude) * 1000;
        // With no stored location the accuracy is 0, so the test uses only the radius plus 100 m.
        float userAccuracy = 0;
        if (AppSession.getInstance().getLocation() != null) {
            userAccuracy = AppSession.getInstance().getLocation().getAccuracy();
        }
        if (geofenceManager !=null) {
            geofenceManager.writeLog("Waiting Area  " + geofenceType + "\n" +
                    " User: Lat " + userLatitude + " Long: " + userLongitude + "\n" +
                    " Waiting Area: LAt " + areaLatitude + " Long: " + areaLongitude + "\n" +
                    " Dist: " + dist + " | Radius: " + areaRadiusMeters + "| getAccuracy = " + userAccuracy + " | Total Radius = " + (areaRadiusMeters + userAccuracy + 100));
        }
        // Example: radius 200 m and accuracy 15 m give a limit of 315 m, so a distance of 300 m
        // counts as inside and 320 m as outside.
        if (dist <= (areaRadiusMeters + userAccuracy + 100)) {
            if (geofenceManager !=null) {
                geofenceManager.writeLog("Inside Geofence ");
            }
            if (geofenceManager !=null) {
                geofenceManager.writeLog("Add Waiting Area  ");
            }
            return true;
        } else {
            if (geofenceManager !=null) {
                geofenceManager.writeLog("Outside Geofence ");
            }
            return false;
        }
    }
}
