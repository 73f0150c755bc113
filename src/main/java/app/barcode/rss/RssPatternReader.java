/*
 * Base for row readers that adds width-matching helpers and a set of per-instance scratch arrays:
 * eight counts, plus four-element odd and even counts, widths and rounding errors. The getters
 * return the same arrays on every call, so a subclass's writes persist between calls and share one
 * buffer per reader.
 */
package app.barcode.rss;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

public abstract class RssPatternReader extends OneDReader {

    protected RssPatternReader() {
    }

    protected static int sum(int[] counters) {
        int sum = 0;
        for (int counter : counters) {
            sum += counter;
        }
        return sum;
    }

    /**
     * Lowers the count at the smallest error; because the comparison is strict, ties go to the
     * lowest index. errors must be at least as long as counts.
     */
    protected static void decrementMinError(int[] counts, float[] errors) {
        int minIndex = 0;
        float minError = errors[0];
        for (int i = 1; i < counts.length; i++) {
            if (errors[i] < minError) {
                minError = errors[i];
                minIndex = i;
            }
        }
        counts[minIndex]--;
    }

    /**
     * Mirror of decrementMinError: raises the count at the largest error, with ties going to the
     * lowest index.
     */
    protected static void incrementMaxError(int[] counts, float[] errors) {
        int maxIndex = 0;
        float maxError = errors[0];
        for (int i = 1; i < counts.length; i++) {
            if (errors[i] > maxError) {
                maxError = errors[i];
                maxIndex = i;
            }
        }
        counts[maxIndex]++;
    }

    /**
     * Expects four widths. {5,8,2,1} gives 13/16 = 0.8125, which is in range, and 8 < 1*10, so it
     * passes. {3,8,2,1} gives 11/14, about 0.786, and fails.
     */
    protected static boolean isFinderRatio(int[] finderCounters) {
        int firstTwoSum = finderCounters[0] + finderCounters[1];
        float ratio = (float) firstTwoSum / (finderCounters[2] + firstTwoSum + finderCounters[3]);
        // the first two elements must take the expected share of the whole pattern
        if (ratio >= 0.7916667f && ratio <= 0.89285713f) {
            int minWidth = Integer.MAX_VALUE;
            int maxWidth = Integer.MIN_VALUE;
            for (final int counter : finderCounters) {
                if (counter > maxWidth) {
                    maxWidth = counter;
                }
                if (counter < minWidth) {
                    minWidth = counter;
                }
            }
            return maxWidth < minWidth * 10;
        }
        return false;
    }

    /**
     * Returns the first row, in order, whose variance is under 0.2, with 0.45 as the per-element
     * cap, so row order decides between close matches.
     */
    protected static int findBestMatch(int[] pattern, int[][] widths)
            throws NotFoundException {
        for (int i = 0; i < widths.length; i++) {
            int[] width = widths[i];
            float minVariance = patternMatchVariance(pattern, width, 0.45f);
            if (minVariance < 0.2f) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    protected final int[] getCounts() {
        return counts;
    }

    protected final int[] getOddCounts() {
        return oddCounts;
    }

    protected final int[] getEvenWidths() {
        return evenWidths;
    }

    protected final float[] getEvenRoundingErrors() {
        return evenRoundingErrors;
    }

    protected final int[] getEvenCounts() {
        return evenCounts;
    }

    protected final float[] getOddRoundingErrors() {
        return oddRoundingErrors;
    }


    private final int[] oddCounts = new int[4];

    private final int[] counts = new int[8];

    private final float[] oddRoundingErrors = new float[4];

    private final float[] evenRoundingErrors = new float[4];

    /**
     * Declared after counts because field initializers run in order and these sizes read
     * counts.length, giving 4.
     */
    private final int[] evenCounts = new int[counts.length / 2];

    private final int[] evenWidths = new int[counts.length / 2];

}
