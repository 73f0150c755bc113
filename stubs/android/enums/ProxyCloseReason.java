/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package enums;

public enum ProxyCloseReason {
    SYNC_UNAVAILABLE, TRANSPORT_ERROR, APP_UNREGISTERED, PROXY_DISPOSED
}
