/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package rpc;

import proxy.RPCResponse;

/** A head-unit message the app only logs. */
public class RpcV extends RPCResponse {
}
