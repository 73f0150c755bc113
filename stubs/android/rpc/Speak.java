/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import java.util.Vector;
import proxy.RPCRequest;

public class Speak extends RPCRequest {
    public void setTtsChunks(Vector<TtsChunk> value) {
        put("ttsChunks", value);
    }
}
