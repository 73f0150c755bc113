/*
 * Immutable pair of ints compared by both values. hashCode XORs them, so (1,2) and (2,1) share a
 * hash but are unequal. toString prints y, then x in parentheses, as 3(4).
 */
package app.barcode.rss;

public class IntPair {

    private final int y;
    private final int x;

    public IntPair(int y, int x) {
        this.y = y;
        this.x = x;
    }

    public final int getY() {
        return y;
    }

    public final int getX() {
        return x;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IntPair)) {
            return false;
        }
        IntPair other = (IntPair) o;
        return this.y == other.y && this.x == other.x;
    }

    @Override
    public final int hashCode() {
        return y ^ x;
    }

    @Override
    public final String toString() {
        return y + "(" + x + ')';
    }

}
