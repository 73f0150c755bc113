/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import proxy.RPCResponse;

public class ChoiceResponse extends RPCResponse {
    public void setChoiceID(int value) {
        put("choiceID", value);
    }

    public int getChoiceID() {
        return (Integer) get("choiceID");
    }
}
