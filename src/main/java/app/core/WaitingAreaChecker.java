/*
 * Decides whether the session's last location is near any of the user's waiting areas and reports
 * the result through onInside or onOutside. It reads the user, location and settings from
 * AppSession on each check.
 */
package app.core;

import java.text.DecimalFormat;

public class WaitingAreaChecker {

    public interface WaitingAreaListener {
        void onInside();
        void onOutside();
    }

    private WaitingAreaListener listener;

    public void setListener(WaitingAreaListener listener) {
        this.listener = listener;
    }

    /**
     * Areas are checked in list order, and the first one within its own distance ends the loop
     * with true. If fsfSales is 1, the first area processed counts as near whatever its distance.
     * An empty area list gives false.
     */
    private boolean isNearWaitingArea() {
        boolean nearWaitingArea = false;

        for (int i = 0; i < AppSession.getInstance().getUser().getWaitingArea().size(); i++) {

            // Any exception for an area, such as an unparseable coordinate or a missing location,
            // is logged and skipped. That area then counts as not near, unless fsfSales is 1.
            try {
                double latitude = Double.parseDouble(AppSession.getInstance().getUser().getWaitingArea().get(i).getLatitude());
                double longitude = Double.parseDouble(AppSession.getInstance().getUser().getWaitingArea().get(i).getLongitude());
                int distance = AppSession.getInstance().getUser().getWaitingArea().get(i).getDistance();

                // The km result is multiplied by 1000 and compared in metres. For example, an area
                // distance of 150 with a computed 120 m is near.
                double dist = distanceKm(AppSession.getInstance().getLocation().getLatitude(), AppSession.getInstance().getLocation().getLongitude(), latitude, longitude) * 1000;
                if (dist <= distance) {
                    nearWaitingArea = true;
                    break;
                } else if (AppSession.getInstance().getUser().getSettings().getFsfSales() == 1) {
                    nearWaitingArea = true;
                    break;
                }
            } catch (Exception e) {
                AppLogger.logVerbose(LogTags.getAppName(), "Error in Waiting Area latitude and longitude");
                if (AppSession.getInstance().getUser().getSettings().getFsfSales() == 1) {
                    nearWaitingArea = true;
                    break;
                }
            }
        }

        return nearWaitingArea;
    }

    /**
     * Uses the same law-of-cosines formula, clamping and locale-safe two-decimal rounding as
     * GeoDistance.distanceKm.
     */
    private static double distanceKm(double lata1, double longa1, double lata2, double longa2) {
        double phi1 = (90 - lata2) * Math.PI / 180;
        double phi2 = (90 - lata1) * Math.PI / 180;
        double cos = (Math.sin(phi1) * Math.sin(phi2) * Math.cos((longa1 - longa2) * Math.PI / 180)
                + Math.cos(phi1) * Math.cos(phi2));
        double arc = Math.acos(Math.min(1, cos));
        double dist = 6371 * arc;
        DecimalFormat df = new DecimalFormat("0.00");
        String distance = df.format(dist);
        return Double.parseDouble(distance.replace(",", "."));
    }

    /**
     * The listener is called without a null check, so setListener must run before this method.
     */
    public void checkWaitingArea() {
        AppLogger.logVerbose(LogTags.getAppName(), "Check if is near of waitingArea");
        if (isNearWaitingArea()) {
            listener.onInside();
        } else {
            listener.onOutside();
        }
    }
}
