/*
 * Holds one integer resource identifier, assigned once in a static initializer.
 */
package app.resource;

public final class ResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2131297167;
    }
}
