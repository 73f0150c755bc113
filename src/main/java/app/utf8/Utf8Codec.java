/*
 * Converts between Unicode text and a "byte string", in which each char carries one UTF-8 byte
 * value. encode turns each code point into one to four chars through encodeCodePoint. decode loads
 * the input into the shared bytes, byteCount and byteIndex fields, then pulls code points one at a
 * time with readCodePoint, which calls readContinuationByte for trailing bytes. decode must set
 * those fields before either reader runs, since both advance byteIndex and compare it with
 * byteCount.
 */
package app.utf8;

import com.github.nkzawa.utf8.UTF8Exception;

import java.util.ArrayList;
import java.util.List;

public class Utf8Codec
{

	/**
	 * Decoder state is held in static fields, so concurrent decode calls on different threads
	 * corrupt each other.
	 */
	private static int[] bytes;
	private static int byteCount;
	private static int byteIndex;

	/**
	 * Builds one trailing byte from the six bits of codePoint starting at shift, tagged with the
	 * 10xxxxxx marker; e.g. U+20AC with shift 6 gives 0x82.
	 */
	private static char[] encodeContinuation(int codePoint, int shift) {
		return Character.toChars((codePoint>>shift & 0x3F) | 0x80);
	}

	/**
	 * Reads each char as a UTF-8 byte and rebuilds the code points they form, throwing
	 * UTF8Exception on malformed input.
	 */
	public static String decode(String data) throws UTF8Exception {
		bytes = toCodePoints(data);
		byteCount = bytes.length;
		byteIndex = 0;

		List<Integer> codePoints = new ArrayList<Integer>();

		while (true) {
			// readCodePoint returns -1 only when byteIndex has reached byteCount, so the loop ends
			// exactly at the end of input and any malformed sequence leaves as UTF8Exception
			// instead.
			int codePoint = readCodePoint();
			if (codePoint == -1) {
				break;
			}
			codePoints.add(codePoint);
		}

		return fromCodePoints( toIntArray(codePoints) );
	}

	private static int readCodePoint() throws UTF8Exception {
		if (byteIndex > byteCount) {
			throw new UTF8Exception("Invalid byte index");
		}

		if (byteIndex == byteCount) {
			return -1;
		}

		// Only the low eight bits of each input code point count, so a char above 0xFF is read as
		// its low byte.
		int byte1 = bytes[byteIndex] & 0xFF;
		byteIndex++;

		if ((byte1 & 0x80) == 0) {
			return byte1;
		}

		// In the two-byte form, lead 0xC3 then 0xA9 gives (0x03<<6)|0x29 = 0xE9; a result under
		// 0x80, such as from 0xC0 0x80, is an overlong form and is rejected.
		if ((byte1 & 0xE0) == 0xC0) {
			int byte2 = readContinuationByte() & 0x3F;
			int codePoint = ((byte1 & 0x1F) << 6) | byte2;
			if (codePoint >= 0x80) {
				return codePoint;
			} else {
				throw new UTF8Exception("Invalid continuation byte");
			}
		}

		if ((byte1 & 0xF0) == 0xE0) {
			int byte2 = readContinuationByte() & 0x3F;
			int byte3 = readContinuationByte() & 0x3F;
			int codePoint = ((byte1 & 0x0F) << 12) | (byte2 << 6) | byte3;
			if (codePoint >= 0x0800) {
				return codePoint;
			} else {
				throw new UTF8Exception("Invalid continuation byte");
			}
		}

		// The four-byte form shifts by 18, 12 and 6. Values outside 0x10000..0x10FFFF fall through
		// to the final throw, as do lead bytes matching no pattern, such as a stray 10xxxxxx byte.
		if ((byte1 & 0xF8) == 0xF0) {
			int byte2 = readContinuationByte() & 0x3F;
			int byte3 = readContinuationByte() & 0x3F;
			int byte4 = readContinuationByte() & 0x3F;
			int codePoint = ((byte1 & 0x07) << 0x12) | (byte2 << 0x0C) | (byte3 << 0x06) | byte4;
			if (codePoint >= 0x010000 && codePoint <= 0x10FFFF) {
				return codePoint;
			}
		}

		throw new UTF8Exception("Invalid continuation byte");
	}

    /**
     * encode does the reverse of decode: each code point becomes one char per UTF-8 byte, e.g.
     * U+00E9 gives the two chars 0xC3 0xA9.
     */
    public static String encode(String data) {
        int[] codePoints = toCodePoints(data);
        int length = codePoints.length;
        int index = -1;
        StringBuilder result = new StringBuilder();

        while ( ++index < length) {
            result.append(encodeCodePoint(codePoints[index]));
        }

        return result.toString();
    }

	private static String encodeCodePoint(int codePoint) {
		StringBuilder result = new StringBuilder();

		// The mask tests pick the byte count: under 0x80 one, under 0x800 two, under 0x10000
		// three, under 0x200000 four. Each multi-byte branch writes the lead and middle bytes, and
		// the shared final append writes the last six bits; e.g. U+20AC gives 0xE2, 0x82, 0xAC.
		if ((codePoint & 0xFFFFFF80) == 0 ) {
			result.append(Character.toChars(codePoint));
			return result.toString();
		} else if ((codePoint & 0xFFFFF800) == 0) {
			result.append(Character.toChars(((codePoint>>6) & 0x1F)	| 0xC0));
		} else if ((codePoint & 0xFFFF0000) == 0) {
			result.append(Character.toChars(((codePoint>>12) & 0x0F) | 0xE0));
			result.append(encodeContinuation(codePoint, 6));
		} else if ((codePoint & 0xFFE00000) == 0) {
			result.append(Character.toChars(((codePoint>>18) & 0x07) | 0xF0));
			result.append(encodeContinuation(codePoint, 12));
			result.append(encodeContinuation(codePoint, 6));
		}

		result.append(Character.toChars((codePoint & 0x3F) | 0x80));
		return result.toString();
	}

	private static int[] toIntArray(List<Integer> lines) {
		int[] array = new int[lines.size()];
		for(int i = 0 ; i < array.length ; i++) {
			array[i] = lines.get(i);
		}
		return array;
	}

	private static int readContinuationByte() throws UTF8Exception {

		// Running out of bytes mid-sequence, such as a lone 0xC3 at the end, throws here rather
		// than returning -1.
		if (byteIndex >= byteCount) {
			throw new UTF8Exception("Invalid byte index");
		}

		int continuationByte = bytes[byteIndex] & 0xFF;
		byteIndex++;

		if ((continuationByte & 0xC0) == 0x80) {
			return continuationByte & 0x3F;
		}

		throw new UTF8Exception("Invalid continuation byte");

	}
	 
	private static int[] toCodePoints(String s)
	{
	     int[] codepoints = new int[s.codePointCount(0, s.length())];
	     for (int i = 0, j = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
	         codepoints[j++] = s.codePointAt(i);
	     }
	     return codepoints;
	}
	 
	private static String fromCodePoints(int[] cps)
	{
	     StringBuilder sb = new StringBuilder();
	     for (int i = 0; i < cps.length; i++) {
	      sb.appendCodePoint(cps[i]);
	     }
	     return sb.toString();
	}
}
