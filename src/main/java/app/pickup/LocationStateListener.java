/*
 * Takes an integer code; CallFlowController stores the listener in AppSession.
 */
package app.pickup;

public interface LocationStateListener {
    void onLocationStateChanged(int code);
}
