/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package transport;

/** Where the proxy reaches the head unit over TCP instead of Bluetooth. */
public class TcpParams {
    public final int port;
    public final String host;
    public final boolean autoReconnect;

    public TcpParams(int port, String host, boolean autoReconnect) {
        this.port = port;
        this.host = host;
        this.autoReconnect = autoReconnect;
    }
}
