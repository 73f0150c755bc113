/*
 * Holds three fixed integer dimension resource identifiers as constants.
 */
package app.res;

public final class DimenResIds {
    public static final int FIRST_DIMEN_ID = 2131099805;
    public static final int SECOND_DIMEN_ID = 2131099806;
    public static final int THIRD_DIMEN_ID = 2131099807;
}
