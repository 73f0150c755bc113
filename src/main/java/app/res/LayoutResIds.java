/*
 * Holds one fixed integer layout resource identifier as a constant.
 */
package app.res;

public final class LayoutResIds {
    public static final int LAYOUT_ID = 2130903829;
}
