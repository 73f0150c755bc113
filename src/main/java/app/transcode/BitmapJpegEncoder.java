/*
 * Encodes a Bitmap resource into compressed bytes, JPEG at quality 100 unless a format and quality
 * are given, and returns them as a byte-array resource.
 */
package app.transcode;

import android.graphics.Bitmap;

import app.buffer.ByteArrayData;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;

import java.io.ByteArrayOutputStream;

public class BitmapJpegEncoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapJpegEncoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapJpegEncoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> toTranscode, Options options) {
        Bitmap bitmap = toTranscode.get();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(format, quality, os);
        // Recycled only after compress has read the pixels; the bitmap must not be used once this
        // returns.
        toTranscode.recycle();
        return new ByteArrayData(os.toByteArray());
    }
}
