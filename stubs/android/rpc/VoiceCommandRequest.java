/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import java.util.Vector;
import proxy.RPCRequest;

public class VoiceCommandRequest extends RPCRequest {
    public void setTimeout(int value) {
        put("timeout", value);
    }

    public void setPrompt(Prompt value) {
        put("prompt", value);
    }

    public void setVoiceCommands(Vector<String> value) {
        put("voiceCommands", value);
    }
}
