/*
 * Shared base for the barcode encoders. Each subclass keeps its own copy of the hint map and
 * replaces empty contents through getSafeContent. normalize describes the cleaned contents and any
 * warning or error flags in a RealContents, and encode wraps the drawn symbol in an EncodeResult.
 * getDefaultHints gives subclasses a per-call hint map with a character set chosen from the
 * contents, and createBitmap paints any BitMatrix into an Android Bitmap.
 */
package com.syrovia.barcode.encoder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseEncoder {
    protected static Map<EncodeHintType, Object> emptyHints = new HashMap<>();
    protected final Map<EncodeHintType, Object> hints;

    protected BaseEncoder() {
        this(null);
    }

    protected BaseEncoder(Map<EncodeHintType, Object> hints) {
        // Each encoder gets its own map, since hints are modified per instance
        this.hints = hints != null ? new HashMap<>(hints) : new HashMap<>();
    }

    public abstract RealContents normalize(String contents);

    protected abstract String getSafeContent(String contents);

    /**
     * Passes 0 for both bounds; the one-dimensional and QR encoders treat a bound of 0 or less as
     * no limit.
     */
    public EncodeResult encode(String contents) {
        return encode(contents, 0, 0);
    }

    public abstract EncodeResult encode(String contents, int allowWidth, int allowHeight);

    /**
     * Null and empty strings count as Latin-1. Otherwise any char from U+0100 up fails, and
     * because surrogates fall in that range, characters beyond the Basic Multilingual Plane fail
     * too. "café" passes, while "€5" fails on U+20AC.
     */
    public static boolean isISO_8859_1(String string) {
        if (TextUtils.isEmpty(string)) {
            return true;
        }

        Pattern pattern = Pattern.compile("[\u0100-\uFFFF]");
        Matcher match = pattern.matcher(string);
        return !match.find();
    }

    protected Map<EncodeHintType, Object> getDefaultHints(String content) {
        // A character set chosen by the caller is left alone; otherwise the choice is made for
        // each content passed, without storing it on this instance.
        Map<EncodeHintType, Object> result = new HashMap<>(hints);
        if (!hints.containsKey(EncodeHintType.CHARACTER_SET)) {
            // Contents pass through getSafeContent first, so empty input is judged by the subclass
            // placeholder, such as a single space, which is Latin-1.
            if (isISO_8859_1(getSafeContent(content))) {
                result.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
            } else {
                result.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            }
        }

        return result;
    }

    /**
     * Normalized contents plus four flags. isWarning groups padding and checksum, and isError
     * groups tooLong and invalid. The copy constructors keep every field of the given instance
     * except the ones passed in.
     */
    public static class RealContents {
        public final BarcodeFormat format;
        public final String contents;
        public final boolean padding;
        public final boolean checksum;
        public final boolean tooLong;
        public final boolean invalid;

        public RealContents(BarcodeFormat format, String contents) {
            this(format, contents, false, false, false, false);
        }

        /**
         * checksum is always false through this constructor; BarcodeEncoder uses it with invalid
         * set to flag rejected contents.
         */
        public RealContents(BarcodeFormat format, String contents, boolean padding, boolean tooLong, boolean invalid) {
            this(format, contents, padding, false, tooLong, invalid);
        }

        public RealContents(BarcodeFormat format, String contents, boolean padding, boolean checksum, boolean tooLong, boolean invalid) {
            this.format = format;
            this.contents = contents;
            this.padding = padding;
            this.checksum = checksum;
            this.tooLong = tooLong;
            this.invalid = invalid;
        }

        public RealContents(RealContents real, BarcodeFormat format) {
            this(format, real.contents, real.padding, real.checksum, real.tooLong, real.invalid);
        }

        public RealContents(RealContents real, boolean checksum) {
            this(real.format, real.contents, real.padding, checksum, real.tooLong, real.invalid);
        }

        public RealContents(RealContents real, String contents, boolean checksum) {
            this(real.format, contents, real.padding, checksum, real.tooLong, real.invalid);
        }

        public RealContents(RealContents real, String contents, boolean padding, boolean checksum) {
            this(real.format, contents, padding, checksum, real.tooLong, real.invalid);
        }

        public boolean isWarning() {
            return padding || checksum;
        }

        public boolean isError() {
            return tooLong || invalid;
        }
    }

    public static Bitmap createBitmap(BitMatrix matrix) {
        return createBitmap(matrix, Color.BLACK, Color.WHITE);
    }

    /**
     * Fills row-major with one pixel per module, without scaling or margin, so a 21x21 matrix
     * gives a 21x21 bitmap.
     */
    public static Bitmap createBitmap(BitMatrix matrix, int onColor, int offColor) {
        int realWidth = matrix.getWidth();
        int realHeight = matrix.getHeight();
        int[] pixels = new int[realWidth * realHeight];
        for (int y = 0, offset = 0; y < realHeight; y++, offset += realWidth) {
            for (int x = 0; x < realWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? onColor : offColor;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, realWidth, 0, 0, realWidth, realHeight);
        return bitmap;
    }
}
