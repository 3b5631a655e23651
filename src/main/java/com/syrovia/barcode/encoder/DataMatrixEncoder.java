/*
 * Encodes contents as a Data Matrix symbol with ZXing's DataMatrixWriter. The constructor stores
 * an optional shape hint and takes any margin out of the hints, so the writer never receives it.
 * encode reports the matrix size plus that margin on each side, while the margin is not drawn into
 * the returned matrix. Empty contents become a single space.
 */
package com.syrovia.barcode.encoder;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;

public class DataMatrixEncoder extends BaseEncoder {
    /**
     * Quiet zone per side, taken from the MARGIN hint, which must be an Integer or the cast
     * throws; 0 when the hint is absent.
     */
    public final int margin;

    public DataMatrixEncoder() {
        this(null, null);
    }

    public DataMatrixEncoder(SymbolShapeHint shape) {
        this(shape, null);
    }

    public DataMatrixEncoder(Map<EncodeHintType, Object> hints) {
        this(null, hints);
    }

    public DataMatrixEncoder(SymbolShapeHint shape, Map<EncodeHintType, Object> hints) {
        super(hints);
        if (shape != null) {
            this.hints.put(EncodeHintType.DATA_MATRIX_SHAPE, shape);
        }
        // Removing the key means the copies made by getDefaultHints carry no MARGIN.
        if (this.hints.containsKey(EncodeHintType.MARGIN)) {
            this.margin = (Integer) this.hints.get(EncodeHintType.MARGIN);
            this.hints.remove(EncodeHintType.MARGIN);
        } else {
            this.margin = 0;
        }
    }

    @Override
    public RealContents normalize(String contents) {
        contents = getSafeContent(contents);
        return new RealContents(BarcodeFormat.DATA_MATRIX, contents);
    }

    @Override
    protected String getSafeContent(String contents) {
        return TextUtils.isEmpty(contents) ? " " : contents;
    }

    public EncodeResult encode(String contents, int allowWidth, int allowHeight) {
        RealContents real = normalize(contents);
        contents = real.contents;

        try {
            DataMatrixWriter writer = new DataMatrixWriter();
            // The allowed bounds go to the writer as its requested size, and getDefaultHints adds
            // ISO-8859-1 or UTF-8 unless a character set was given.
            BitMatrix bitMatrix = writer.encode(contents, BarcodeFormat.DATA_MATRIX, allowWidth, allowHeight, getDefaultHints(contents));

            int realWidth = bitMatrix.getWidth();
            int realHeight = bitMatrix.getHeight();

            // margin << 1 counts both sides: a 10-by-10 matrix with margin 2 reports 14 by 14.
            return new EncodeResult(real, allowWidth, allowHeight, realWidth + (margin << 1), realHeight + (margin << 1), bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after any writer failure, which yields no matrix and a zero size.
        return new EncodeResult(real, allowWidth, allowHeight, 0, 0, null);
    }
}
