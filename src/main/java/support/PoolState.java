package support;

/**
 * Whether the phone is locked for the driver: taken while the car shows the app in full (HMI_FULL),
 * given back when the car leaves it or the connection ends.
 */
public final class PoolState {
    /**
     * Static and read and written only under the class lock, so every thread sees the same flag.
     */
    private static boolean active;

    private PoolState() {
    }

    public static synchronized void acquire() {
        active = true;
    }

    public static synchronized void release() {
        active = false;
    }

    public static synchronized boolean isActive() {
        return active;
    }
}
