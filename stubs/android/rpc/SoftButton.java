/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import enums.SoftButtonSystemAction;
import enums.SoftButtonType;
import proxy.RPCStruct;

public class SoftButton extends RPCStruct {
    public void setSoftButtonId(int value) {
        put("softButtonId", value);
    }

    public void setType(SoftButtonType value) {
        put("type", value);
    }

    public void setText(String value) {
        put("text", value);
    }

    public void setSystemAction(SoftButtonSystemAction value) {
        put("systemAction", value);
    }

    public void setImage(Image value) {
        put("image", value);
    }

    /**
     * AppLink's SoftButton keeps this under "isHighlighted", not "highlighted".
     */
    public void setHighlighted(boolean value) {
        put("highlighted", value);
    }
}
