/*
 * Decodes a bit stream into text by switching among three modes: numeric (two values from 0 to 10
 * per group), alphanumeric (5- or 6-bit codes) and a wider symbol set (5-, 7- or 8-bit codes). A
 * shared cursor holds both the bit position and the current mode. Each segment decoder consumes
 * characters while its start test passes, then checks for a latch pattern that advances the cursor
 * and changes mode. decode calls decodeSegment repeatedly, carrying each segment's remaining value
 * into the next buffer and passing every segment's text through StringConverter until the position
 * stops moving.
 */
package barcode.decoder;

import com.google.zxing.FormatException;

import bits.BitArray;

final class BitStreamParser {
    /**
     * Holds the read position and the current mode together; segment decoders move and switch it,
     * and decodeSegments compares positions on it to detect a round that made no progress.
     */
    private final BitCursor cursor;
    private final BitArray bits;
    /**
     * Collects characters for one decodeSegment call only; decodeSegment empties it first, and
     * each DecodedText built below takes a snapshot of its contents.
     */
    private final StringBuilder result;

    BitStreamParser(BitArray bits) {
        this.cursor = new BitCursor();
        this.result = new StringBuilder();
        this.bits = bits;
    }

    /**
     * Returns one alphanumeric character with the position just past it. Five-bit codes are tried
     * first: 15 yields '$', and 5 to 14 yield '0' to '9' (for example 7 gives 7 + 48 - 5 = 50,
     * which is '2'). Otherwise six bits are read: 32 to 57 add 33 to give 'A' to 'Z', and 58 to 62
     * go through the switch.
     */
    private DecodedChar decodeAlphanumeric(int pos) {
        int value;
        int fiveBitValue = readBitsAt(pos, 5);
        if (fiveBitValue == 15) {
            return new DecodedChar(pos + 5, '$');
        }
        if (fiveBitValue >= 5 && fiveBitValue < 15) {
            return new DecodedChar(pos + 5, (char) ((fiveBitValue + 48) - 5));
        }
        int sixBitValue = readBitsAt(pos, 6);
        if (sixBitValue >= 32 && sixBitValue < 58) {
            return new DecodedChar(pos + 6, (char) (sixBitValue + 33));
        }
        switch (sixBitValue) {
            case 58:
                value = 42;
                break;
            case 59:
                value = 44;
                break;
            case 60:
                value = 45;
                break;
            case 61:
                value = 46;
                break;
            case 62:
                value = 47;
                break;
            default:
                // isAlphanumericStart admits only the five- and six-bit ranges handled above, so a
                // call guarded by it does not reach this branch.
                throw new IllegalStateException("Decoding invalid alphanumeric value: " + sixBitValue);
        }
        return new DecodedChar(pos + 6, (char) value);
    }

    /**
     * Returns one symbol-mode character, trying five, then seven, then eight bits. The five-bit
     * codes match decodeAlphanumeric. Seven-bit 64 to 89 add 1 to give 'A' to 'Z', and 90 to 115
     * add 7 to give 'a' to 'z' (90 + 7 = 97, which is 'a'). Eight-bit 232 to 252 go through the
     * switch to punctuation characters and, for 252, a space.
     */
    private DecodedChar decodeSymbol(int pos) {
        int currentPos = pos;
        int fiveBitValue = readBitsAt(currentPos, 5);
        if (fiveBitValue == 15) {
            return new DecodedChar(currentPos + 5, '$');
        }
        if (fiveBitValue >= 5 && fiveBitValue < 15) {
            return new DecodedChar(currentPos + 5, (char) ((fiveBitValue + 48) - 5));
        }
        int sevenBitValue = readBitsAt(currentPos, 7);
        if (sevenBitValue >= 64 && sevenBitValue < 90) {
            return new DecodedChar(currentPos + 7, (char) (sevenBitValue + 1));
        }
        if (sevenBitValue >= 90 && sevenBitValue < 116) {
            return new DecodedChar(currentPos + 7, (char) (sevenBitValue + 7));
        }
        int eightBitValue = readBitsAt(currentPos, 8);
        int value;
        switch (eightBitValue) {
            case 232:
                value = 33;
                break;
            case 233:
                value = 34;
                break;
            case 234:
                value = 37;
                break;
            case 235:
                value = 38;
                break;
            case 236:
                value = 39;
                break;
            case 237:
                value = 40;
                break;
            case 238:
                value = 41;
                break;
            case 239:
                value = 42;
                break;
            case 240:
                value = 43;
                break;
            case 241:
                value = 44;
                break;
            case 242:
                value = 45;
                break;
            case 243:
                value = 46;
                break;
            case 244:
                value = 47;
                break;
            case 245:
                value = 58;
                break;
            case 246:
                value = 59;
                break;
            case 247:
                value = 60;
                break;
            case 248:
                value = 61;
                break;
            case 249:
                value = 62;
                break;
            case 250:
                value = 63;
                break;
            case 251:
                value = 95;
                break;
            case 252:
                value = 32;
                break;
            default:
                // sneakyThrow lets the checked FormatException escape although this method
                // declares no throws clause; isByteStart admits only 232 to 252 at this width, so
                // a guarded call does not get here.
                throw sneakyThrow(FormatException.getFormatInstance());
        }
        return new DecodedChar(currentPos + 8, (char) value);
    }

    /**
     * Reads one numeric group. When seven bits fit, the value minus 8 is split by 11: a raw 20
     * gives 12, so 1 and 1, and a raw 127 gives 119, so 10 and 9. canReadDigits ensures the raw
     * value is at least 8, so neither part is negative. When fewer than seven bits remain, a
     * four-bit value gives that value minus one and 10, or 10 and 10 when it is zero, and the
     * position jumps to the stream end.
     */
    private SegmentHeader readSegmentHeader(int pos) {
        int endPos = pos + 7;
        if (endPos <= this.bits.getSize()) {
            int num = readBitsAt(pos, 7) - 8;
            return new SegmentHeader(endPos, num / 11, num % 11);
        }
        int numberLength = readBitsAt(pos, 4);
        if (numberLength == 0) {
            return new SegmentHeader(this.bits.getSize(), 10, 10);
        }
        return new SegmentHeader(this.bits.getSize(), numberLength - 1, 10);
    }

    // Reads count bits starting at pos as a big-endian unsigned value.
    static int readBits(BitArray bits, int pos, int count) {
        int i = count;
        int result = 0;
        // Bit pos + i2 gets weight 2^(count - 1 - i2), so the first bit is the most significant:
        // bits 1,0,1 with count 3 give 4 | 1 = 5.
        for (int i2 = 0; i2 < i; i2++) {
            if (bits.get(pos + i2)) {
                result |= 1 << ((i - i2) - 1);
            }
        }
        return result;
    }

    /**
     * True when three bits remain from pos and all are zero; with fewer than three bits left it is
     * never a terminator.
     */
    private boolean isTerminator(int pos) {
        int i = pos;
        int pos2 = i + 3;
        if (pos2 > this.bits.getSize()) {
            return false;
        }
        while (i < pos2) {
            if (this.bits.get(i)) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Matches 0,0,1,0,0 only over the bits that exist, so near the end a shorter tail such as 0,0
     * with nothing after it also matches. At least one bit must remain.
     */
    private boolean isPunctuationLatch(int pos) {
        if (pos + 1 > this.bits.getSize()) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (pos + i >= this.bits.getSize()) {
                break;
            }
            if (i == 2) {
                if (!this.bits.get(pos + 2)) {
                    return false;
                }
            } else if (this.bits.get(pos + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works like isPunctuationLatch but for up to four zero bits, so a tail of one to three zeros
     * at the stream end also counts as padding.
     */
    private boolean isPadding(int pos) {
        if (pos + 1 > this.bits.getSize()) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (pos + i >= this.bits.getSize()) {
                break;
            } else if (this.bits.get(pos + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors the ranges decodeAlphanumeric can decode. Six-bit values 16 to 31 begin with
     * five-bit values 8 to 15, which already returned true, so the six-bit test in effect admits
     * 32 to 62.
     */
    private boolean isAlphanumericStart(int p) {
        if (p + 5 > this.bits.getSize()) {
            return false;
        }
        int fiveBitValue = readBitsAt(p, 5);
        if (fiveBitValue >= 5 && fiveBitValue < 16) {
            return true;
        }
        if (p + 6 > this.bits.getSize()) {
            return false;
        }
        int sixBitValue = readBitsAt(p, 6);
        if (sixBitValue < 16 || sixBitValue >= 63) {
            return false;
        }
        return true;
    }

    /**
     * Admits exactly the ranges decodeSymbol handles: five-bit 5 to 15, seven-bit 64 to 115 and
     * eight-bit 232 to 252, each tested only when enough bits remain.
     */
    private boolean isByteStart(int p) {
        if (p + 5 > this.bits.getSize()) {
            return false;
        }
        int fiveBitValue = readBitsAt(p, 5);
        if (fiveBitValue >= 5 && fiveBitValue < 16) {
            return true;
        }
        if (p + 7 > this.bits.getSize()) {
            return false;
        }
        int sevenBitValue = readBitsAt(p, 7);
        if (sevenBitValue >= 64 && sevenBitValue < 116) {
            return true;
        }
        if (p + 8 > this.bits.getSize()) {
            return false;
        }
        int eightBitValue = readBitsAt(p, 8);
        if (eightBitValue < 232 || eightBitValue >= 253) {
            return false;
        }
        return true;
    }

    /**
     * With seven or more bits left, at least one of the first four bits must be set, so the
     * seven-bit value is at least 8; four zero bits are left for isPadding. With four to six bits
     * left it returns true without looking at them, and with fewer than four it returns false.
     */
    private boolean canReadDigits(int position) {
        if (position + 7 > this.bits.getSize()) {
            if (position + 4 > this.bits.getSize()) {
                return false;
            }
            return true;
        } else {
            for (int i = position; i < position + 3; i++) {
                if (this.bits.get(i)) {
                    return true;
                }
            }
            return this.bits.get(position + 3);
        }
    }

    /**
     * Consumes characters until the start test fails or an end marker is decoded; the end marker
     * returns a finished result with the text so far. Otherwise three zero bits switch to numeric
     * mode, and the 0,0,1,0,0 latch switches to symbol mode, clamping the position to the stream
     * end when five bits do not fit. The unfinished result keeps decodeSegments looping.
     */
    private ParseResult decodeAlphanumericSegment() {
        while (isAlphanumericStart(this.cursor.getPosition())) {
            DecodedChar decodedChar = decodeAlphanumeric(this.cursor.getPosition());
            this.cursor.setPosition(decodedChar.getNewPosition());
            if (decodedChar.isEndMarker()) {
                return new ParseResult(new DecodedText(this.cursor.getPosition(), this.result.toString()), true);
            }
            this.result.append(decodedChar.getValue());
        }
        if (isTerminator(this.cursor.getPosition())) {
            this.cursor.advance(3);
            this.cursor.setNumeric();
        } else if (isPunctuationLatch(this.cursor.getPosition())) {
            if (this.cursor.getPosition() + 5 < this.bits.getSize()) {
                this.cursor.advance(5);
            } else {
                this.cursor.setPosition(this.bits.getSize());
            }
            this.cursor.setSymbol();
        }
        return new ParseResult(false);
    }

    /**
     * Dispatches on the cursor's mode until a decoder reports finished or a round leaves the
     * position unchanged. Every latch moves the position, so an unchanged position means neither a
     * character nor a latch could be read. The last round's decoded text is returned;
     * decodeSegment treats null the same as a result with no remaining value.
     */
    private DecodedText decodeSegments() {
        boolean end;
        int pos;
        ParseResult update;
        do {
            pos = this.cursor.getPosition();
            if (this.cursor.isAlphanumeric()) {
                update = decodeAlphanumericSegment();
                end = update.isFinished();
            } else if (this.cursor.isSymbol()) {
                update = decodeSymbolSegment();
                end = update.isFinished();
            } else {
                update = decodeDigitSegment();
                end = update.isFinished();
            }
        } while (pos != this.cursor.getPosition() && !end);
        return update.getDecodedText();
    }

    /**
     * Same flow as decodeAlphanumericSegment, but here the 0,0,1,0,0 latch returns to alphanumeric
     * mode.
     */
    private ParseResult decodeSymbolSegment() {
        while (isByteStart(this.cursor.getPosition())) {
            DecodedChar decodedChar = decodeSymbol(this.cursor.getPosition());
            this.cursor.setPosition(decodedChar.getNewPosition());
            if (decodedChar.isEndMarker()) {
                return new ParseResult(new DecodedText(this.cursor.getPosition(), this.result.toString()), true);
            }
            this.result.append(decodedChar.getValue());
        }
        if (isTerminator(this.cursor.getPosition())) {
            this.cursor.advance(3);
            this.cursor.setNumeric();
        } else if (isPunctuationLatch(this.cursor.getPosition())) {
            if (this.cursor.getPosition() + 5 < this.bits.getSize()) {
                this.cursor.advance(5);
            } else {
                this.cursor.setPosition(this.bits.getSize());
            }
            this.cursor.setAlphanumeric();
        }
        return new ParseResult(false);
    }

    /**
     * Reads digit groups while canReadDigits allows. A first value flagged as an end finishes at
     * once, carrying the second value as the remaining value unless it is flagged too. A second
     * value flagged as an end finishes after appending only the first. Four zero bits, or a
     * shorter zero tail, are padding that returns to alphanumeric mode.
     */
    private ParseResult decodeDigitSegment() {
        while (canReadDigits(this.cursor.getPosition())) {
            SegmentHeader header = readSegmentHeader(this.cursor.getPosition());
            this.cursor.setPosition(header.getNewPosition());
            if (header.isFirstEnd()) {
                if (header.isSecondEnd()) {
                    return new ParseResult(new DecodedText(this.cursor.getPosition(), this.result.toString()), true);
                }
                return new ParseResult(new DecodedText(this.cursor.getPosition(), this.result.toString(), header.getSecondDigit()), true);
            }
            this.result.append(header.getFirstDigit());
            if (header.isSecondEnd()) {
                return new ParseResult(new DecodedText(this.cursor.getPosition(), this.result.toString()), true);
            }
            this.result.append(header.getSecondDigit());
        }
        if (isPadding(this.cursor.getPosition())) {
            this.cursor.setAlphanumeric();
            this.cursor.advance(4);
        }
        return new ParseResult(false);
    }

    /**
     * Appends each segment's converted text to resultString and returns its whole contents,
     * including anything it held before the call. A segment's remaining value is turned into a
     * string and seeds the next segment's buffer as its prefix. The loop ends when a segment
     * leaves the position unchanged.
     */
    String decode(StringBuilder resultString, int position) {
        DecodedText lastProcessedText = null;
        while (true) {
            DecodedText decodedSegment = decodeSegment(position, lastProcessedText != null ? String.valueOf(lastProcessedText.getRemainingValue()) : null);
            // Text for which StringConverter returns null is skipped, not appended.
            String processedText = StringConverter.convert(decodedSegment.getText());
            if (processedText != null) {
                resultString.append(processedText);
            }
            // The old position is kept before position is overwritten, so the no-progress check
            // below compares against it.
            int i = position;
            lastProcessedText = decodedSegment.hasRemainingValue() ? decodedSegment : null;
            if (i == decodedSegment.getNewPosition()) {
                return resultString.toString();
            }
            position = decodedSegment.getNewPosition();
        }
    }

    /**
     * Empties the shared buffer, seeds it with prefix, and decodes from position. It returns the
     * cursor's final position with the buffer's text, copying the remaining value only when
     * decodeSegments produced one.
     */
    DecodedText decodeSegment(int position, String prefix) {
        this.result.setLength(0);
        if (prefix != null) {
            this.result.append(prefix);
        }
        this.cursor.setPosition(position);
        DecodedText decoded = decodeSegments();
        if (decoded == null || !decoded.hasRemainingValue()) {
            return new DecodedText(this.cursor.getPosition(), this.result.toString());
        }
        return new DecodedText(this.cursor.getPosition(), this.result.toString(), decoded.getRemainingValue());
    }

    int readBitsAt(int pos, int len) {
        return readBits(this.bits, pos, len);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the given exception is rethrown as it is; the
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees that branch end.
        throw (T) thrown;
    }
}
