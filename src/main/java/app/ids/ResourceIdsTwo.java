/*
 * Holds a single literal id constant, 0x7F02001C, with no other members.
 */
package app.ids;

/**
 * Resource identifiers.
 */
public final class ResourceIdsTwo {

    public static final int idA = 0x7F02001C;
}
