/*
 * Holds one drawable resource id, assigned in a static initializer.
 */
package app.resid;

public final class IconResIds {
    public static final int drawableRes;

    static {
        drawableRes = 2130837532;
    }
}
