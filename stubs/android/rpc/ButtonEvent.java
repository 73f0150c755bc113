/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import enums.ButtonName;
import proxy.RPCResponse;

public class ButtonEvent extends RPCResponse {
    public void setButtonName(ButtonName value) {
        put("buttonName", value);
    }

    public void setCustomButtonId(Integer value) {
        put("customButtonId", value);
    }

    public ButtonName getButtonName() {
        return (ButtonName) get("buttonName");
    }

    public Integer getCustomButtonId() {
        return (Integer) get("customButtonId");
    }
}
