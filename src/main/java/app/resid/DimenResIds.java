/*
 * Holds one dimension resource id, assigned in a static initializer.
 */
package app.resid;

public final class DimenResIds {
    public static final int dimenRes;

    static {
        dimenRes = 2131165727;
    }
}
