/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package proxy;

/** A request the app sends to the head unit through SyncProxy.sendRpc. */
public class RPCRequest extends RPCStruct {
    public void setCorrelationId(int correlationId) {
        put("correlationID", correlationId);
    }

    public Integer getCorrelationId() {
        return (Integer) get("correlationID");
    }
}
