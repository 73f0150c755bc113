/*
 * Decodes a UPC-E barcode row and expands UPC-E values to UPC-A. decodeMiddle reads six digits and
 * records which pattern set matched each one as a six-bit mask. appendNumberSystemAndCheck turns
 * that mask into a leading number-system digit and a trailing check digit, giving eight
 * characters. checkChecksum then expands those eight characters with convertToUpcA and checks them
 * with the inherited UPC-A checksum.
 */
package app.barcode;

import bits.BitArray;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

/**
 * <p>Implements decoding of the UPC-E format.</p>
 */
public final class UpcEReader extends UpcEanReader {
    private static final int[] STARTS_ONES = {1,1,1,1,1,1};
    /**
     * Rows are number systems 0 and 1 and columns are check digits 0 to 9; a parity mask found at
     * [numSys][d] yields those two digits.
     */
    private static final int[][] PARITY_PATTERNS = {
            {
                    56, 52, 50, 49, 44, 38, 35, 42, 41, 37
            },
            {
                    7, 11, 13, 14, 19, 25, 28, 21, 22, 26
            }
    };
    /**
     * One array is reused by each decodeMiddle call on this instance, so it is zeroed at the start
     * of every call.
     */
    private final int counters[] = new int[4];

    /**
     * Expands a UPC-E value back into its full, equivalent UPC-A code value.
     *
     * @param upcE upc-e code as string of digits
     * @return equivalent UPC-A code as string of digits
     */
    public static String convertToUpcA(String upcE) {
        char[] upceChars = new char[6];
        // Needs at least eight characters (number system, six digits, check digit); getChars
        // throws for shorter input.
        upcE.getChars(1, 7, upceChars, 0);
        StringBuilder result = new StringBuilder(12);
        result.append(upcE.charAt(0));
        char lastChar = upceChars[5];
        // The last of the six digits chooses where the zeros go, e.g. "01234565" ends in '6',
        // takes the default branch and becomes "0"+"12345"+"0000"+"6"+"5" = "012345000065".
        switch (lastChar) {
            case '0':
            case '1':
            case '2':
                result.append(upceChars, 0, 2);
                result.append(lastChar);
                result.append("0000");
                result.append(upceChars, 2, 3);
                break;
            case '3':
                result.append(upceChars, 0, 3);
                result.append("00000");
                result.append(upceChars, 3, 2);
                break;
            case '4':
                result.append(upceChars, 0, 4);
                result.append("00000");
                result.append(upceChars[4]);
                break;
            default:
                result.append(upceChars, 0, 5);
                result.append("0000");
                result.append(lastChar);
                break;
        }
        result.append(upcE.charAt(7));
        return result.toString();
    }

    /**
     * Tries all 20 table entries in order and stops at the first match, e.g. a mask equal to
     * PARITY_PATTERNS[1][3] makes "123456" into "11234563"; a mask matching no entry throws
     * NotFoundException.
     */
    private static void appendNumberSystemAndCheck(StringBuilder rawUpc,
                                                   int lgPatternFound) throws NotFoundException {
        for (int numSys = 0; numSys <= 1; numSys++) {
            for (int d = 0; d < 10; d++) {
                if (lgPatternFound == PARITY_PATTERNS[numSys][d]) {
                    rawUpc.insert(0, (char) ('0' + numSys));
                    rawUpc.append((char) ('0' + d));
                    return;
                }
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    protected boolean checkChecksum(String s) throws FormatException {
        // The check digit is verified against the expanded twelve-digit form, not against the raw
        // eight characters.
        return super.checkChecksum(convertToUpcA(s));
    }

    @Override
    protected int[] findStartGuard(BitArray row, int startFrom) {
        return findGuardPattern(row, startFrom, true, STARTS_ONES);
    }

    @Override
    protected int decodeMiddle(BitArray row,
                               int[] startRange,
                               StringBuilder result) throws NotFoundException {
        int[] counters = this.counters;
        for (int k=0; k<4; k++) counters[k]=0;

        int rowOffset = startRange[1];
        int rowSize = row.getSize();
        int lgPatternFound = 0;

        // Stops after six digits or when the offset reaches the row end; each step adds the four
        // counter values to rowOffset to move past the digit just read.
        for (int x = 0; x < 6 && rowOffset < rowSize; x++) {
            int bestMatch = decodeDigit(row, counters, rowOffset, L_AND_G_PATTERNS);
            result.append((char) ('0' + bestMatch % 10));
            for (int counter : counters) {
                rowOffset += counter;
            }
            // A match of 10 or more sets this position's bit, with the first digit at bit 5, so a
            // match of 10 or more at x = 0 alone gives mask 32.
            if (bestMatch >= 10) {
                lgPatternFound |= 1 << (5 - x);
            }
        }

        appendNumberSystemAndCheck(result, lgPatternFound);

        return rowOffset;
    }

    @Override
    BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_E;
    }
}
