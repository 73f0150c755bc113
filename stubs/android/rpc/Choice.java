/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import java.util.Vector;
import proxy.RPCStruct;

public class Choice extends RPCStruct {
    public void setChoiceId(int value) {
        put("choiceId", value);
    }

    public void setVoiceCommands(Vector<String> value) {
        put("voiceCommands", value);
    }

    public void setMenuName(String value) {
        put("menuName", value);
    }

    public void setImage(Image value) {
        put("image", value);
    }
}
