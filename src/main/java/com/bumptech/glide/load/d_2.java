/*
 * Asks a list of ImageHeaderParser instances, in list order, for an orientation int or an
 * ImageType, read from an InputStream, a ByteBuffer, or a file reached through an m_2. Each public
 * method wraps one kind of input in a per-parser reader callback and passes it to c for
 * orientation or to g for type. Both stop at the first parser whose answer is not -1 or UNKNOWN.
 * The stream variants mark once and reset after each parser, so every parser reads from the same
 * starting byte; the file variants build a new stream for each parser instead.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.v_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import c1.b_2;
import z0.m_2;

public final class d_2 {

    private interface f_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Returns the first result other than -1, asking parsers in list order; later parsers are not
     * called. Example: results -1, 6, 3 give 6, and the third parser never runs. An empty list, or
     * one where every parser answers -1, gives -1. An IOException from a reader ends the search
     * and propagates.
     */
    private static int c(List<ImageHeaderParser> parsers, f_2 orientationReader) throws IOException {
        int size = parsers.size();
        int orientation = -1;
        int i = 0;
        while (i < size) {
            orientation = orientationReader.a(parsers.get(i));
            if (orientation != -1) {
                break;
            }
            i++;
        }
        return orientation;
    }

    /**
     * Same first-answer search as c, but UNKNOWN means "no answer"; an empty list gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, g_2 typeReader) throws IOException {
        int size = parsers.size();
        ImageHeaderParser.ImageType imageType = ImageHeaderParser.ImageType.UNKNOWN;
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            imageType = typeReader.a(parsers.get(i));
            if (imageType == ImageHeaderParser.ImageType.UNKNOWN) {
                i++;
            } else {
                break;
            }
        }
        return imageType;
    }

    /**
     * A null stream returns -1 without consulting any parser.
     */
    public static int a(List<ImageHeaderParser> parsers, InputStream inputStream, final b_2 arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // A stream without mark support is wrapped in v_2 with the pool. A stream that supports
        // mark is used as is, so the caller's own stream is the one that gets marked and reset.
        final InputStream markableStream = !inputStream.markSupported() ? new v_2(inputStream, arrayPool) : inputStream;
        // Mark the start so every parser can read from the beginning
        markableStream.mark(5242880);
        // 5242880 is the readlimit passed to InputStream.mark; a parser that reads past that many
        // bytes may leave the stream unable to reset.
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(markableStream, arrayPool);
                } finally {
                    // Resetting in finally puts the stream back at the mark after every parser,
                    // whether it returns or throws, so the next parser starts at the same first
                    // byte.
                    markableStream.reset();
                }
            }
        });
    }

    /**
     * File variant: each parser gets its own v_2-wrapped FileInputStream, built on the descriptor
     * that fileRewinder.a() returns.
     */
    public static int b(List<ImageHeaderParser> parsers, final m_2 fileRewinder, final b_2 arrayPool) throws IOException {
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                int orientation;
                try {
                    inputStream = new v_2(new FileInputStream(fileRewinder.a().getFileDescriptor()), arrayPool);
                    orientation = imageHeaderParser.b(inputStream, arrayPool);
                } catch (Throwable th) {
                    // On failure, close errors are swallowed so that the original Throwable is the
                    // one rethrown, after fileRewinder.a() is called again.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    fileRewinder.a();
                    throw th;
                }
                // The success path repeats the same cleanup: a quiet close, then a call to
                // fileRewinder.a(), then the parser's result is returned.
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
                fileRewinder.a();
                return orientation;
            }
        });
    }

    /**
     * Type counterpart of a: a null stream gives UNKNOWN, with the same mark-once,
     * reset-per-parser handling.
     */
    public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> parsers, InputStream inputStream, final b_2 arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final InputStream markableStream = !inputStream.markSupported() ? new v_2(inputStream, arrayPool) : inputStream;
        // Mark the start so every parser can read from the beginning
        markableStream.mark(5242880);
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(markableStream);
                } finally {
                    markableStream.reset();
                }
            }
        });
    }

    /**
     * Every parser receives the same ByteBuffer object; nothing here resets its position between
     * parsers.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.a(byteBuffer);
            }
        });
    }

    /**
     * Type counterpart of b: a new stream for each parser, a quiet close, and a call to
     * fileRewinder.a() on both success and failure.
     */
    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, final m_2 fileRewinder, final b_2 arrayPool) throws IOException {
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                ImageHeaderParser.ImageType imageType;
                try {
                    inputStream = new v_2(new FileInputStream(fileRewinder.a().getFileDescriptor()), arrayPool);
                    imageType = imageHeaderParser.c(inputStream);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    fileRewinder.a();
                    throw th;
                }
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
                fileRewinder.a();
                return imageType;
            }
        });
    }
}
