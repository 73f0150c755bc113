package app.ids;

/**
 * Resource identifiers.
 */
public final class ResourceIdsSeven {

    /**
     * These are compile-time constants that callers inline. idC, at 0x28, is not adjacent to idA
     * and idB.
     */
    public static final int idA = 0x7F100002;
    public static final int idB = 0x7F100003;
    public static final int idC = 0x7F100028;
}
