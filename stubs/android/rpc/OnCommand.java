/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import proxy.RPCResponse;

public class OnCommand extends RPCResponse {
    public void setCommandId(int value) {
        put("commandId", value);
    }

    public int getCommandId() {
        return (Integer) get("commandId");
    }
}
