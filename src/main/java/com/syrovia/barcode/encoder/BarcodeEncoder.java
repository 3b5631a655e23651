/*
 * Encodes contents as one-dimensional barcodes and turns the resulting row of bars into images.
 * normalize runs the chosen writer to check the contents and, for EAN/UPC input without its check
 * digit, appends that digit. encode then encodes the normalized contents, falling back to Code
 * 128, and widens each module to a whole number of pixels in a one-pixel-tall BitMatrix. The
 * static createL1Bitmap methods repeat such a row down to a chosen height, optionally painting
 * only selected column ranges.
 */
package com.syrovia.barcode.encoder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.oned.UPCEWriter;
import com.syrovia.zxing.oned.ChinaPostWriter;
import com.syrovia.zxing.oned.Industrial25Writer;
import com.syrovia.zxing.oned.Matrix25Writer;

import java.util.Map;

public class BarcodeEncoder extends BaseEncoder {
    /**
     * Never null: every constructor ends in the two-argument one, which replaces a null format
     * with CODE_128, so the switch in _getWriter always has a value.
     */
    public final BarcodeFormat requestFormat;
    // The barcode type's name, which picks the writers of the types ZXing's BarcodeFormat lacks
    protected String requestType;

    public BarcodeEncoder() {
        this(null, null);
    }

    public BarcodeEncoder(BarcodeFormat requestFormat) {
        this(requestFormat, null);
    }

    public BarcodeEncoder(Map<EncodeHintType, Object> hints) {
        this(null, hints);
    }

    public BarcodeEncoder(BarcodeFormat requestFormat, Map<EncodeHintType, Object> hints) {
        super(hints);
        this.requestFormat = requestFormat != null ? requestFormat : BarcodeFormat.CODE_128;
    }

    /**
     * The type name is checked before the format, so a matching name overrides any format given
     * with it.
     */
    public BarcodeEncoder(BarcodeFormat requestFormat, Map<EncodeHintType, Object> hints, String requestType) {
        this(requestFormat, hints);
        this.requestType = requestType;
    }

    protected OneDimensionalCodeWriter getWriter() {
        return _getWriter();
    }

    /**
     * A new writer is made on each call; any format without its own case, CODE_128 included, gets
     * a Code128Writer.
     */
    protected OneDimensionalCodeWriter _getWriter() {
        if ("ChinaPost".equals(requestType)) {
            return new ChinaPostWriter();
        } else if ("Matrix25".equals(requestType)) {
            return new Matrix25Writer();
        } else if ("Industrial25".equals(requestType)) {
            return new Industrial25Writer();
        }
        switch (requestFormat) {
            case CODE_39:
                return new Code39Writer();
            case ITF:
                return new ITFWriter();
            case EAN_13:
                return new EAN13Writer();
            case EAN_8:
                return new EAN8Writer();
            case UPC_A:
                return new UPCAWriter();
            case UPC_E:
                return new UPCEWriter();
            case CODABAR:
                return new CodaBarWriter();
            case CODE_93:
                return new Code93Writer();
            default:
                return new Code128Writer();
        }
    }

    /**
     * Returns true when Code 128 encoding succeeds with a non-empty result, and false when it
     * throws or yields nothing.
     */
    public boolean isValidCode128(String content) {
        boolean[] resultData = null;
        try {
            Code128Writer writer = new Code128Writer();
            resultData = writer.encode(content);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return resultData != null && resultData.length > 0;
    }

    /**
     * Runs the writer only to test the contents and drops its bar pattern. A rejection by
     * IllegalArgumentException gives a result flagged invalid with the contents unchanged; any
     * other exception from the writer is not caught here.
     */
    @Override
    public RealContents normalize(String contents) {
        contents = getSafeContent(contents);

        // The contents the requested writer refuses are marked invalid.
        OneDimensionalCodeWriter writer = getWriter();
        try {
            writer.encode(contents, hints);
            // The EAN/UPC writers take the contents without their check digit and add it to the
            // bars; the contents get it too, so the digit row under the bars shows all digits.
            int full = requestFormat == BarcodeFormat.EAN_13 ? 13 : requestFormat == BarcodeFormat.UPC_A ? 12
                    : requestFormat == BarcodeFormat.EAN_8 || requestFormat == BarcodeFormat.UPC_E ? 8 : 0;
            // full is 0 for every other format, so length - 1 never matches for them. Only EAN-13
            // with 12 digits, UPC-A with 11, and EAN-8 or UPC-E with 7 get a digit appended. UPC-E
            // digits are first expanded to their UPC-A form, since the digit is computed over that
            // form.
            if (contents.length() == full - 1) {
                contents += checkDigit(requestFormat == BarcodeFormat.UPC_E ? UPCEReader.convertUPCEtoUPCA(contents) : contents);
            }
            return new RealContents(requestFormat, contents);
        } catch (IllegalArgumentException e) {
            return new RealContents(requestFormat, contents, false, false, true);
        }
    }

    /** The EAN/UPC check digit of digits that lack it: weights 3 and 1 from the right. */
    private static int checkDigit(String digits) {
        int sum = 0;
        // weight alternates 3, 1, 3 through 4 - weight. For UPC-A 03600029145 the products from
        // the right are 15, 4, 3, 9, 6, 0, 0, 0, 18, 3, 0, which sum to 58, so the digit is (10 -
        // 8) % 10 = 2. A sum ending in 0 gives 0, not 10.
        for (int i = digits.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += weight * (digits.charAt(i) - '0');
        }
        return (10 - sum % 10) % 10;
    }

    @Override
    protected String getSafeContent(String contents) {
        // Null becomes the empty string here, whereas the two-dimensional encoders substitute a
        // space.
        return TextUtils.isEmpty(contents) ? "" : contents;
    }

    public EncodeResult encode(String contents, int allowWidth, int allowHeight) {
        RealContents real = normalize(contents);
        contents = real.contents;

        boolean[] resultData = null;
        // This is the same writer type that normalize ran, on the same contents. Contents flagged
        // invalid there reach the Code 128 attempt below, while real keeps its invalid flag.
        try {
            OneDimensionalCodeWriter writer = getWriter();
            resultData = writer.encode(contents, hints);
        } catch (Throwable t) {
            // Fall back to Code 128 when the requested format cannot encode the contents
            try {
                Code128Writer writer = new Code128Writer();
                resultData = writer.encode(contents);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Both writers failed, so there is no matrix and the size is zero.
        if (resultData == null) {
            return new EncodeResult(real, allowWidth, allowHeight, 0, 0, null);
        }

        try {
            int realWidth = resultData.length;
            // With no width limit, each module is one pixel. Otherwise the module width is the
            // largest whole number that fits: 67 modules in 300 pixels gives 4, a 268-pixel row.
            int scaleX = allowWidth > 0 ? (allowWidth / realWidth) : 1;

            // The allowed width is smaller than the module count, for example 67 modules in 60
            // pixels. The module count is reported without a matrix, so the caller can see how
            // much room is needed.
            if (scaleX <= 0) {
                return new EncodeResult(real, allowWidth, allowHeight, realWidth, 1, null);
            }

            int width = realWidth * scaleX;
            BitMatrix output = new BitMatrix(width, 1);
            // x advances by scaleX per module, and only dark modules are set, since a new
            // BitMatrix starts all clear.
            for (int i = 0, x = 0; i < realWidth; i++, x += scaleX) {
                if (resultData[i]) {
                    output.setRegion(x, 0, scaleX, 1);
                }
            }

            return new EncodeResult(real, allowWidth, allowHeight, realWidth, 1, output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new EncodeResult(real, allowWidth, allowHeight, 0, 0, null);
    }

    /**
     * UPC-A as a one-row writer: the EAN-13 symbol of the contents with a leading 0, as ZXing's
     * own UPCAWriter makes it.
     */
    public static class UPCAWriter extends OneDimensionalCodeWriter {
        private final EAN13Writer subWriter = new EAN13Writer();

        @Override
        public boolean[] encode(String contents) {
            return subWriter.encode("0" + contents);
        }
    }

    /**
     * A run of columns from start, length pixels long, that limits which parts of a row
     * createL1Bitmap paints. start through start + length - 1 must lie inside the row.
     */
    public static class Range {
        public final int start;
        public final int length;

        public Range(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }

    public static Bitmap createL1Bitmap(BitMatrix input, int height) {
        return createL1Bitmap(input, height, Color.BLACK, Color.WHITE);
    }

    /**
     * Reads only row 0 of the input, which suits the one-row matrices made by encode. height must
     * be at least 1, because the first row is filled before it is copied to the rest.
     */
    public static Bitmap createL1Bitmap(BitMatrix input, int height, int onColor, int offColor) {
        int realWidth = input.getWidth();
        int[] output = new int[realWidth * height];
        for (int x = 0; x < realWidth; x++) {
            output[x] = input.get(x, 0) ? onColor : offColor;
        }
        // index is the start of row y, and each later row copies row 0, which gives vertical bars.
        for (int y = 1, index = realWidth; y < height; y++, index += realWidth) {
            for (int x = 0; x < realWidth; x++) {
                output[index + x] = output[x];
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(realWidth, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(output, 0, realWidth, 0, 0, realWidth, height);
        return bitmap;
    }

    public static Bitmap createL1Bitmap(BitMatrix input, int height, int onColor, int offColor, Iterable<Range> ranges) {
        return createL1Bitmap(input, height, onColor, offColor, Color.TRANSPARENT, ranges);
    }

    /**
     * Columns outside every range keep bgColor, which is transparent in the shorter overload, so
     * only the selected parts of the barcode show. A null ranges leaves the whole image in
     * bgColor.
     */
    public static Bitmap createL1Bitmap(BitMatrix input, int height, int onColor, int offColor, int bgColor, Iterable<Range> ranges) {
        int realWidth = input.getWidth();
        int[] output = new int[realWidth * height];
        for (int i = 0; i < realWidth; i++) {
            output[i] = bgColor;
        }
        if (ranges != null) {
            for (Range r : ranges) {
                // Walks each range from its last column down to start; overlapping ranges simply
                // paint the same values again.
                for (int i = r.start + r.length - 1, end = r.start; i >= end; --i) {
                    output[i] = input.get(i, 0) ? onColor : offColor;
                }
            }
        }
        for (int y = 1, index = realWidth; y < height; y++, index += realWidth) {
            for (int x = 0; x < realWidth; x++) {
                output[index + x] = output[x];
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(realWidth, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(output, 0, realWidth, 0, 0, realWidth, height);
        return bitmap;
    }
}
