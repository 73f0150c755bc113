/*
 * Ranks a sequence of element widths among all sequences with the same length and sum, in
 * element-by-element order, skipping completions wider than evenWeightChecks. For each element and
 * each smaller width it could have had, countCombinations adds the number of valid completions of
 * the remaining elements, and binomial supplies those counts.
 */
package app.barcode.rss;

final public class CombinationCounter {

    /**
     * Computes C(n, k) by multiplying n downward and dividing by 1, 2, … along the way, so after t
     * steps result holds C(n, t). For n=5, k=2: 5/1 = 5, then 20/2 = 10.
     */
    private static int binomial(int n, int k) {
        int minDenominator;
        int maxDenominator;
        if (n - k > k) {
            minDenominator = k;
            maxDenominator = n - k;
        } else {
            minDenominator = n - k;
            maxDenominator = k;
        }
        int result = 1;
        int divisor = 1;
        for (int i = n; i > maxDenominator; i--) {
            result *= i;
            if (divisor <= minDenominator) {
                result /= divisor;
                divisor++;
            }
        }
        for (; divisor <= minDenominator; divisor++) {
            result /= divisor;
        }
        return result;
    }

    public static int countCombinations(int[] evenCounts, int evenWeightChecks, boolean isMiddleSymbol) {
        int groupWeight = evenCounts.length;
        int digitsCount = 0;
        for (int evenCount : evenCounts) {
            digitsCount += evenCount;
        }
        int totalCount = 0;
        int bitmasks = 0;
        for (int i = 0; i < groupWeight - 1; ++i) {
            int bitmask = 1 << i;
            bitmasks = bitmasks | bitmask;
            int j;
            for (j = 1; j < evenCounts[i]; ++j) {
                int leftSubCount = digitsCount - j;
                // Counts the completions of the remaining elements, each at least 1, that sum to
                // leftSubCount.
                int totalSubCounts = binomial(leftSubCount - 1, groupWeight - i - 2);
                // With isMiddleSymbol set, when no element so far has width 1 (bitmasks is zero),
                // completions with every width at least 2 are removed.
                if (isMiddleSymbol && bitmasks == 0 && leftSubCount - (groupWeight - i - 1) >= groupWeight - i - 1) {
                    totalSubCounts -= binomial(leftSubCount - (groupWeight - i), groupWeight - i - 2);
                }
                if (groupWeight - i - 1 > 1) {
                    int nonEvenCombinations = 0;
                    for (int k = leftSubCount - (groupWeight - i - 2); k > evenWeightChecks; --k) {
                        nonEvenCombinations += binomial(leftSubCount - k - 1, groupWeight - i - 3);
                    }
                    totalSubCounts -= nonEvenCombinations * (groupWeight - 1 - i);
                } else if (digitsCount - j > evenWeightChecks) {
                    totalSubCounts--;
                }
                totalCount += totalSubCounts;
                bitmasks = bitmasks & ~bitmask;
            }
            digitsCount -= j;
        }
        return totalCount;
    }
}
