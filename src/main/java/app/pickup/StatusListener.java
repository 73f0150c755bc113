/*
 * Takes one integer result; CallFlowController passes it to student preselection.
 */
package app.pickup;

public interface StatusListener {
    void onStatusChanged(int result);
}
