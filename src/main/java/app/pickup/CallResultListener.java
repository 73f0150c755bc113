/*
 * Told by CallFlowController whether a login succeeded or failed, with codes.
 */
package app.pickup;

public interface CallResultListener {
    void onLoginSucceeded();
    void onLoginFailed(int requestCode, int resultCode, String message);
}
