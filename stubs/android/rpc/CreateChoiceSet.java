/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import java.util.Vector;
import proxy.RPCRequest;

public class CreateChoiceSet extends RPCRequest {
    public void setChoiceSetId(int value) {
        put("choiceSetId", value);
    }

    public void setChoiceSet(Vector<Choice> value) {
        put("choiceSet", value);
    }
}
