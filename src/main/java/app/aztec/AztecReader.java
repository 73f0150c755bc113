/*
 * Decodes an Aztec symbol from a binary image by running detection and decoding once in normal
 * orientation and, if that yields no result, once more in mirrored mode. The points of the attempt
 * that produced the result go to an optional result-point callback taken from the hints and into
 * the returned Result. Byte segments and the error correction level are added as metadata only
 * when the decoder supplies them. reset has nothing to clear, since each decode call builds its
 * own detector.
 */
package app.aztec;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import common.DecodedData;
import decoder.AztecDecoder;
import detector.AztecDetector;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
      throws NotFoundException, FormatException {
    // The first attempt's exception is kept so that, if the mirrored retry also fails, the caller
    // sees why the normal orientation failed. At most one of the two is set, because either catch
    // ends that attempt.
    NotFoundException notFoundException;
    FormatException formatException;
    DecodedData decoderResult;
    ResultPoint[] points;
    AztecDetector detector = new AztecDetector(image.a());
    points = null;
    decoderResult = null;
    formatException = null;
    notFoundException = null;
    try {
      AztecDetectorResult detectorResult = detector.detect(false);
      points = detectorResult.getPoints();
      decoderResult = new AztecDecoder().decode(detectorResult);
    } catch (NotFoundException e) {
      notFoundException = e;
    } catch (FormatException e) {
      formatException = e;
    }
    if (decoderResult == null) {
      // Retry the detection in mirrored mode
      try {
        AztecDetectorResult detectorResult = detector.detect(true);
        points = detectorResult.getPoints();
        decoderResult = new AztecDecoder().decode(detectorResult);
      } catch (NotFoundException | FormatException e) {
        if (notFoundException != null) {
          throw notFoundException;
        }
        if (formatException != null) {
          throw formatException;
        }
        // Reached only when the first attempt threw neither exception, so the retry's own failure
        // is reported.
        throw e;
      }
    }

    if (hints != null) {
      ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
      if (rpcb != null) {
        for (ResultPoint point : points) {
          rpcb.foundPossibleResultPoint(point);
        }
      }
    }

    Result result = new Result(
        decoderResult.getText(),
        decoderResult.getRawBytes(),
        points,
        com.google.zxing.BarcodeFormat.AZTEC);

    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getEcLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }
}
