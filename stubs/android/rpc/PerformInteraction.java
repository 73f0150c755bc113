/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import enums.InteractionMode;
import java.util.Vector;
import proxy.RPCRequest;

public class PerformInteraction extends RPCRequest {
    public void setInitialPrompt(Vector<TtsChunk> value) {
        put("initialPrompt", value);
    }

    public void setChoiceSet(Vector<TtsChunk> value) {
        put("choiceSet", value);
    }

    public void setHelpPrompt(String value) {
        put("helpPrompt", value);
    }

    public void setChoiceIds(Vector<Integer> value) {
        put("choiceIds", value);
    }

    public void setInteractionMode(InteractionMode value) {
        put("interactionMode", value);
    }

    public void setTimeout(int value) {
        put("timeout", value);
    }
}
