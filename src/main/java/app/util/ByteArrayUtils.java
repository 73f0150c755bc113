package app.util;

import java.nio.ByteBuffer;

/**
 * Utility class for byte arrays.
 */
 class ByteArrayUtils {
  
  /**
   * Concatenate byte arrays.
   * 
   * @param arrays Byte arrays to be concatenated.
   * @return The concatenated result of the byte array inputs.
   */
  public static byte[] concat(byte[][] arrays) {
    int totalLength = 0;
    for (byte[] array : arrays) {
      totalLength += array.length;
    }
    return concatWithLength(arrays, totalLength);
  }
  
  /**
   * Join byte array inputs where the total length is known. A single input
   * array is returned as is.
   * 
   * @param arrays Array of byte arrays to be concatenated.
   * @param totalLength The combined total length of all the byte arrays.
   * @return The concatenated result of the byte array inputs.
   */
  public static byte[] concatWithLength(byte[][] arrays, int totalLength) {
    
    if (arrays.length == 0) {
      return new byte[0];
    } else if (arrays.length == 1) {
      // This returns the caller's own array rather than a copy, so writes to either one affect
      // both.
      return arrays[0];
    }
    // If totalLength is less than the summed lengths, put throws BufferOverflowException; if it is
    // more, the tail stays zero.
    ByteBuffer bb = ByteBuffer.allocate(totalLength);

    for (byte[] array : arrays) {
      bb.put(array);
    }

    return bb.array();
  }
}
