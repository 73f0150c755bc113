/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package proxy;

/** One-time set-up of the SDK after a proxy is created. */
public final class ProxyContract {
    private ProxyContract() {
    }

    public static void initialize() {
    }
}
