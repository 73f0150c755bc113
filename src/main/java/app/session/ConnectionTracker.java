package app.session;

/**
 * Tracks the lane screen's location watch while a geofence call is pending; stopping it tells
 * the listener that the screen no longer checks the geofence radius itself.
 */
public class ConnectionTracker {

    public interface ConnectionListener {
        void onConnectionStart();

        void onError(int typeError, String message);

        void onGeofenceStopped();

        void onGeofenceResumed();
    }

    private ConnectionListener listener;
    private boolean tracking = true;

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies only on the first stop, since tracking never goes back to true. A stop before
     * setListener() clears tracking without notifying.
     */
    public void stop() {
        if (tracking && listener != null) listener.onGeofenceStopped();
        tracking = false;
    }
}
