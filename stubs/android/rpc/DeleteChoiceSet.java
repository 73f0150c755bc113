/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import proxy.RPCRequest;

public class DeleteChoiceSet extends RPCRequest {
    public void setChoiceSetId(int value) {
        put("choiceSetId", value);
    }
}
