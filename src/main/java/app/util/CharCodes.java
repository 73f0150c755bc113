/*
 * Exposes CharArrayHelper's firstChar and toCharList as static methods that pass their arguments
 * through unchanged.
 */
package app.util;

import java.util.List;

public final class CharCodes extends CharArrayHelper {
    public static char firstChar(char[] values) {
        return CharArrayHelper.firstChar(values);
    }

    public static List<Character> toCharList(char[] values) {
        return CharArrayHelper.toCharList(values);
    }
}
