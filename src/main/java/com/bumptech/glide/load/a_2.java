/*
 * Finds an image's type or EXIF orientation by asking each ImageHeaderParser in list order and
 * returning the first real answer (not UNKNOWN, not -1). Each public method wraps its source (a
 * file descriptor, a ByteBuffer or an InputStream) in a one-method callback, and the private loops
 * g and c run that callback over the list. Stream sources are marked once and reset after every
 * parser, so each parser reads from the same start. Descriptor sources open a fresh buffered
 * stream for each parser and rewind the descriptor afterwards.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public abstract class a_2 {
    /**
     * Returns one parser's orientation. A result of -1 means "no answer", and c then moves on to
     * the next parser.
     */
    private interface f_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Returns one parser's image type. UNKNOWN means "no answer", and g then moves on to the next
     * parser.
     */
    private interface g_2 {
        ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * For each parser, rewinds the descriptor, reads it through a pooled buffered stream, closes
     * that stream and rewinds again. This leaves the descriptor at its start for the next parser
     * and for the caller, even when a parser throws.
     */
    public static ImageType d(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return g(list, new g_2() {
            @Override
            public ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                ImageType result;
                try {
                    // rewindAndGet runs before the stream is built, so each parser starts at
                    // offset 0 and is not affected by what an earlier parser consumed.
                    inputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    result = imageHeaderParser.getType(inputStream);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused2) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                // The result is already in hand, so a failure to close the stream is ignored.
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return result;
            }
        });
    }

    public static ImageType f(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        // A null buffer yields UNKNOWN without calling any parser.
        if (byteBuffer == null) {
            return ImageType.UNKNOWN;
        }
        return g(list, new g_2() {
            @Override
            public ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    public static ImageType e(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageType.UNKNOWN;
        }
        // Reset needs mark support, so a stream without it is wrapped in a pooled
        // RecyclableBufferedInputStream that can mark.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        final InputStream bufferedStream = inputStream;
        // The mark is kept for 5 × 1024 × 1024 bytes. A parser that reads past that limit may
        // leave reset unable to return to the start.
        inputStream.mark(5242880);
        return g(list, new g_2() {
            @Override
            public ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(bufferedStream);
                } finally {
                    // The reset is in finally so that the next parser, or the caller, sees the
                    // stream at the mark even if this parser threw.
                    bufferedStream.reset();
                }
            }
        });
    }

    /**
     * Scans the parsers in order and stops at the first answer that is not UNKNOWN. For example,
     * with [A gives UNKNOWN, B gives PNG, C], the result is PNG and C is never called. An empty
     * list gives UNKNOWN, and an exception from any parser ends the scan.
     */
    private static ImageType g(List<ImageHeaderParser> list, g_2 typeParserCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageType parse = typeParserCallback.a((ImageHeaderParser) list.get(i));
            if (parse != ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageType.UNKNOWN;
    }

    /**
     * Orientation counterpart of d. It uses the same open, close and rewind sequence per parser,
     * and also passes the pool to getOrientation.
     */
    public static int a(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                int result;
                try {
                    inputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    result = imageHeaderParser.getOrientation(inputStream, arrayPool);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused2) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return result;
            }
        });
    }

    /**
     * Orientation counterpart of e. A null stream gives -1 at once.
     */
    public static int b(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        final InputStream bufferedStream = inputStream;
        inputStream.mark(5242880);
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(bufferedStream, arrayPool);
                } finally {
                    bufferedStream.reset();
                }
            }
        });
    }

    /**
     * Uses -1 as the "no answer" value. For example, with [A gives -1, B gives 6], the result is
     * 6. An empty list, or a list where every parser gives -1, yields -1.
     */
    private static int c(List<ImageHeaderParser> list, f_2 intParserCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = intParserCallback.a((ImageHeaderParser) list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }
}
