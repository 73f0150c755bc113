/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import enums.ImageSource;
import proxy.RPCStruct;

public class Image extends RPCStruct {
    public void setValue(String value) {
        put("value", value);
    }

    public void setImageType(ImageSource value) {
        put("imageType", value);
    }
}
