/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import java.util.Vector;
import proxy.RPCRequest;

public class AlertMessage extends RPCRequest {
    public void setTtsChunks(Vector<TtsChunk> value) {
        put("ttsChunks", value);
    }

    public void setAlertText1(String value) {
        put("alertText1", value);
    }

    public void setAlertText2(String value) {
        put("alertText2", value);
    }

    public void setPlayTone(boolean value) {
        put("playTone", value);
    }

    public void setDuration(int value) {
        put("duration", value);
    }
}
