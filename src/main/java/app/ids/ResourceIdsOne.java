/*
 * Holds three consecutive literal ids, 0x7F01001D through 0x7F01001F, as constants.
 */
package app.ids;

/**
 * Resource identifiers.
 */
public final class ResourceIdsOne {

    public static final int idA = 0x7F01001D;
    public static final int idB = 0x7F01001E;
    public static final int idC = 0x7F01001F;
}
