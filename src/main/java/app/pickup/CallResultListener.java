package app.pickup;

/**
 * Receives login completion and results from the host.
 */
public interface CallResultListener {
    void onCallComplete();
    void onCallResult(int action, int result, String callCodeList);
}
