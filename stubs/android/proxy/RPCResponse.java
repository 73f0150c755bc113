/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package proxy;

/** A response or notification from the head unit. */
public class RPCResponse extends RPCStruct {
    public int getCorrelationId() {
        Integer id = (Integer) get("correlationID");
        return id == null ? -1 : id;
    }

    public boolean getSuccess() {
        return Boolean.TRUE.equals(get("success"));
    }

    public String getResultCode() {
        return (String) get("resultCode");
    }

    public RPCResponse answer(int correlationId, boolean success, String resultCode) {
        put("correlationID", correlationId);
        put("success", success);
        put("resultCode", resultCode);
        return this;
    }
}
