/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import proxy.RPCRequest;

public class GetVehicleData extends RPCRequest {
    public void setSpeedRequested(boolean value) {
        put("speedRequested", value);
    }

    public void setGpsRequested(boolean value) {
        put("gpsRequested", value);
    }
}
