/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import proxy.RPCRequest;

public class SetAppIcon extends RPCRequest {
    public void setFileName(String value) {
        put("fileName", value);
    }
}
