/*
 * Immutable holder that carries a sampled bit matrix and its corner points through DetectorResult,
 * together with the compact flag, layer count and data block count found during detection.
 * AztecReader passes it from AztecDetector to AztecDecoder.
 */
package app.aztec;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.BitMatrix;

/**
 * Encapsulates the result of detecting an Aztec code in an image.
 */
public final class AztecDetectorResult extends DetectorResult {

  private final boolean compact;
  private final int nbLayers;
  private final int nbDatablocks;

  public AztecDetectorResult(BitMatrix bits, ResultPoint[] points, boolean compact, int nbLayers, int nbDatablocks) {
    super(bits, points);
    this.compact = compact;
    this.nbLayers = nbLayers;
    this.nbDatablocks = nbDatablocks;
  }

  public int getNbLayers() {
    return nbLayers;
  }

  public int getNbDatablocks() {
    return nbDatablocks;
  }

  public boolean isCompact() {
    return compact;
  }

}
