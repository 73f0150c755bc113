/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import java.util.Vector;
import proxy.RPCRequest;

public class Show extends RPCRequest {
    public void setGraphic(Image value) {
        put("graphic", value);
    }

    public void setMainField1(String value) {
        put("mainField1", value);
    }

    public void setMainField2(String value) {
        put("mainField2", value);
    }

    public void setMainField3(String value) {
        put("mainField3", value);
    }

    public void setMainField4(String value) {
        put("mainField4", value);
    }

    public void setSoftButtons(Vector<SoftButton> value) {
        put("softButtons", value);
    }
}
