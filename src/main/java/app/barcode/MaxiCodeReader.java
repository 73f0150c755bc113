package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import bits.BitGrid;
import bits.DecodedData;

import java.util.Map;

import decoder.MatrixDecoder;

/**
 * This implementation can detect and decode MaxiCodes in an image.
 */
public final class MaxiCodeReader implements Reader {

  private static final ResultPoint[] emptyPoints = {};
  private final MatrixDecoder decoder;

  public MaxiCodeReader() {
    decoder = new MatrixDecoder();
  }


  /**
   * Locates and decodes a MaxiCode in a pure image.
   *
   * @return a Result representing the content encoded by the MaxiCode
   * @throws NotFoundException if the PURE_BARCODE hint is missing or a MaxiCode cannot be found
   */
  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {
    // Only pure images are handled, because sampleBits assumes one unrotated, unskewed code
    // filling its enclosing rectangle; without the hint the reader reports not found rather than
    // guessing.
    if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      throw NotFoundException.getNotFoundInstance();
    }
    BitGrid bits = sampleBits(image.getBlackMatrix());

	DecodedData decoded = decoder.decode(bits, hints);

    // No result points are reported, because pure sampling never locates finder corners.
    Result result = new Result(decoded.getText(), decoded.getRawBytes(), emptyPoints, BarcodeFormat.MAXICODE);

    String ecLevel = decoded.getEcLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

  /**
   * Samples the 30x33 module grid from a "pure" image -- that is, an image
   * which contains only an unrotated, unskewed code with some white border
   * around it.
   */
  private static BitGrid sampleBits(BitGrid image) throws NotFoundException {

    // A null rectangle means no code was located, so decoding stops with not found.
    int[] enclosingRectangle = image.getEnclosingRectangle();
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int left   = enclosingRectangle[0];
    int top    = enclosingRectangle[1];
    int width  = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    BitGrid bits = new BitGrid(30, 33);
    for (int y = 0; y < 33; y++) {
      // This samples the vertical centre of each module row. With height 66, row 0 reads top + 1
      // and row 32 reads top + 65.
      int iy = top + (y * height + height / 2) / 33;
      for (int x = 0; x < 30; x++) {
        // odd rows are shifted by half a module
        int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
        if (image.get(ix, iy)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }


}
