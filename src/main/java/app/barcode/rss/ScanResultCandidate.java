/*
 * Holds a decoded value, the bounds array as passed, and two result points at startX and endX on
 * the scan row. Equality and hash use only the value, so in a hash set two candidates with the
 * same value but different bounds or rows count as one.
 */
package app.barcode.rss;

import com.google.zxing.ResultPoint;

final public class ScanResultCandidate {

    private final int value;
    private final int[] bounds;
    private final ResultPoint[] resultPoints;

    public ScanResultCandidate(int value, int[] bounds, int startX, int endX, int rowNumber) {
        this.value = value;
        this.bounds = bounds;
        resultPoints = new ResultPoint[]{
                new ResultPoint(startX, rowNumber),
                new ResultPoint(endX, rowNumber),
        };
    }

    public ResultPoint[] getResultPoints() {
        return resultPoints;
    }

    public int[] getBounds() {
        return bounds;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ScanResultCandidate)) {
            return false;
        }
        ScanResultCandidate that = (ScanResultCandidate) obj;
        return this.value == that.value;
    }

    @Override
    public int hashCode() {
        return this.value;
    }
}
