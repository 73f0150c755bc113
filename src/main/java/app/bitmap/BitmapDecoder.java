/*
 * Decodes Android ImageDecoder sources for Glide, turning the request's options into decoder
 * settings and leaving the decode call itself to subclasses. decode reads the format, downsample
 * strategy, hardware flag and preferred color space from the Options, then builds a header
 * listener that captures them along with the requested width and height. That listener picks the
 * allocator and memory policy, refuses partial images, computes a target size through the strategy
 * and chooses a color space. It then goes to decodeWithListener, which each subclass implements to
 * run the decode and wrap its output as T.
 */
package app.bitmap;

import android.annotation.SuppressLint;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

public abstract class BitmapDecoder<T> implements ResourceDecoder<ImageDecoder.Source, T> {
    /**
     * Shared hardware-bitmap policy, fetched once in the constructor and asked in each header
     * callback whether this request may use a hardware allocator.
     */
    final HardwareConfigState policy;

    public BitmapDecoder() {
        policy = HardwareConfigState.getInstance();
    }

    @Override
    public final boolean handles(
            @NonNull ImageDecoder.Source source, @NonNull Options options) {
        // Accepts every source with any options, so any problem with a source shows up as a
        // failure in decode rather than as a refusal here.
        return true;
    }

    @Nullable
    @Override
    public final Resource<T> decode(
            @NonNull ImageDecoder.Source source, int width, int height, @NonNull Options options)
            throws IOException {
        final DecodeFormat decodeFormat = options.get(Downsampler.DECODE_FORMAT);
        final DownsampleStrategy downsampleStrategy = options.get(DownsampleStrategy.OPTION);
        // The boxed flag is unboxed only after a null check, so an absent value counts as no
        // hardware allocation.
        final boolean allowHardware =
                options.get(Downsampler.ALLOW_HARDWARE_CONFIG) != null && options.get(Downsampler.ALLOW_HARDWARE_CONFIG);
        final PreferredColorSpace colorSpace = options.get(Downsampler.PREFERRED_COLOR_SPACE);
        // The listener changes nothing by itself; ImageDecoder calls it after reading the header
        // and before decoding pixels, once the subclass passes it along, so every setting below
        // applies to that one decode.
        return decodeWithListener(source, width, height, new ImageDecoder.OnHeaderDecodedListener() {
            @Override
            @SuppressLint("Override")
            public void onHeaderDecoded(@NonNull ImageDecoder decoder, @NonNull ImageDecoder.ImageInfo info, @NonNull ImageDecoder.Source source) {
                if (policy.isHardwareConfigAllowed(width, height, allowHardware, false)) {
                    decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
                } else {
                    decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                }

                // ImageDecoder has no direct RGB_565 switch, so PREFER_RGB_565 maps to the low-RAM
                // memory policy, which lets the decoder pick a smaller pixel format; every other
                // format keeps the default policy.
                if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
                    decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
                }

                // Fail the decode instead of returning a partial image.
                decoder.setOnPartialImageListener(new ImageDecoder.OnPartialImageListener() {
                    @Override
                    public boolean onPartialImage(@NonNull ImageDecoder.DecodeException decodeException) {
                        return false;
                    }
                });

                Size size = info.getSize();

                int requestedWidth = width;
                int requestedHeight = height;

                // Integer.MIN_VALUE on an axis means no requested size there, so the source's own
                // size is used for that axis; a MIN_VALUE by MIN_VALUE request hands the strategy
                // the original dimensions on both axes.
                if (requestedWidth == Integer.MIN_VALUE) {
                    requestedWidth = size.getWidth();
                }
                if (requestedHeight == Integer.MIN_VALUE) {
                    requestedHeight = size.getHeight();
                }

                float downsampleScale =
                        downsampleStrategy.getScaleFactor(size.getWidth(), size.getHeight(), requestedWidth, requestedHeight);
                // Both axes use the same factor, so the aspect ratio holds up to rounding: for a
                // 4000x3000 header and a factor of 0.25, the target is round(1000.0) by
                // round(750.0), which is 1000x750.
                int targetWidth = Math.round(size.getWidth() * downsampleScale);
                int targetHeight = Math.round(size.getHeight() * downsampleScale);

                if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
                    Log.v(
                            "ImageDecoder",
                            "Resizing from ["
                                    + size.getWidth()
                                    + "x"
                                    + size.getHeight()
                                    + "] to ["
                                    + targetWidth
                                    + "x"
                                    + targetHeight
                                    + "] scaleFactor: "
                                    + downsampleScale);
                }

                // The decoder scales to this size while decoding, so no full-size bitmap is
                // produced first.
                decoder.setTargetSize(targetWidth, targetHeight);

                // From API level P, Display P3 is chosen only when the caller prefers it and the
                // source reports a wide-gamut color space; a missing source color space or any
                // other preference gives sRGB. On level O the target is always sRGB, and below O
                // no target is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    decoder.setTargetColorSpace(
                            ColorSpace.get(
                                    colorSpace == PreferredColorSpace.DISPLAY_P3
                                            && info.getColorSpace() != null
                                            && info.getColorSpace().isWideGamut()
                                            ? ColorSpace.Named.DISPLAY_P3
                                            : ColorSpace.Named.SRGB));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
                }
            }
        });
    }

    /**
     * Subclasses must hand the listener to ImageDecoder when they decode the source. Whatever they
     * return goes back unchanged from decode, and IOException propagates to the caller.
     */
    protected abstract Resource<T> decodeWithListener(
            @NonNull ImageDecoder.Source source,
            int width,
            int height,
            ImageDecoder.OnHeaderDecodedListener listener)
            throws IOException;
}
