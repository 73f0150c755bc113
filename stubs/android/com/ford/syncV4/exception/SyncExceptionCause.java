/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package com.ford.syncV4.exception;

public enum SyncExceptionCause {
    SYNC_PROXY_CYCLED, BLUETOOTH_DISABLED, SYNC_CONNECTION_FAILED, SYNC_PROXY_DISPOSED, INVALID_ARGUMENT
}
