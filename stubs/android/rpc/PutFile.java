/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import enums.FileType;
import proxy.RPCRequest;

public class PutFile extends RPCRequest {
    public void setFileName(String value) {
        put("fileName", value);
    }

    public void setFileType(FileType value) {
        put("fileType", value);
    }

    public void setPersistentFile(boolean value) {
        put("persistentFile", value);
    }

    public void setSystemFile(boolean value) {
        put("systemFile", value);
    }

    public void setBulkData(byte[] value) {
        put("bulkData", value);
    }
}
