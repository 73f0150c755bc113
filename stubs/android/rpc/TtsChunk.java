/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import enums.SpeechCapabilities;
import proxy.RPCStruct;

public class TtsChunk extends RPCStruct {
    public void setText(String value) {
        put("text", value);
    }

    public void setType(SpeechCapabilities value) {
        put("type", value);
    }
}
