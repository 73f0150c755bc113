/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import proxy.RPCStruct;

public class GpsData extends RPCStruct {
    public void setLatitude(double value) {
        put("latitude", value);
    }

    public void setLongitude(double value) {
        put("longitude", value);
    }

    public double getLatitude() {
        return (Double) get("latitude");
    }

    public double getLongitude() {
        return (Double) get("longitude");
    }
}
