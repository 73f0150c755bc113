/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import proxy.RPCResponse;

public class VehicleDataResponse extends RPCResponse {
    public void setGps(GpsData value) {
        put("gps", value);
    }

    public GpsData getGps() {
        return (GpsData) get("gps");
    }
}
