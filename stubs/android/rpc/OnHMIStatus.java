/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import enums.AudioStreamingState;
import enums.HmiLevel;
import enums.SystemContext;
import proxy.RPCResponse;

public class OnHMIStatus extends RPCResponse {
    public void setHmiLevel(HmiLevel value) {
        put("hmiLevel", value);
    }

    public void setSystemContext(SystemContext value) {
        put("systemContext", value);
    }

    public void setAudioStreamingState(AudioStreamingState value) {
        put("audioStreamingState", value);
    }

    public HmiLevel getHmiLevel() {
        return (HmiLevel) get("hmiLevel");
    }

    public SystemContext getSystemContext() {
        return (SystemContext) get("systemContext");
    }

    public AudioStreamingState getAudioStreamingState() {
        return (AudioStreamingState) get("audioStreamingState");
    }
}
