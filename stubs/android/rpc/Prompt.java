/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import proxy.RPCStruct;

public class Prompt extends RPCStruct {
    public void setText(String value) {
        put("text", value);
    }
}
