/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import enums.DriverDistractionState;
import proxy.RPCResponse;

public class OnDriverDistraction extends RPCResponse {
    public void setState(DriverDistractionState value) {
        put("state", value);
    }

    public DriverDistractionState getState() {
        return (DriverDistractionState) get("state");
    }
}
