/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package com.ford.syncV4.exception;

public class SyncException extends Exception {
    private final SyncExceptionCause cause;

    public SyncException(String message, SyncExceptionCause cause) {
        super(message);
        this.cause = cause;
    }

    public SyncExceptionCause getSyncExceptionCause() {
        return cause;
    }
}
