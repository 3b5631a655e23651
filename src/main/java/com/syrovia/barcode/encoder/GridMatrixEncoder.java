/*
 * Encodes contents as a Grid Matrix symbol through GridMatrix.encode. On each call, the input
 * mode, layer count and ECC level are read from the hint map into a GMEncodeOptions. The MARGIN
 * hint is taken out of the map and only added to the reported size, not drawn into the matrix.
 * Empty contents become a single space.
 */
package com.syrovia.barcode.encoder;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.gridMatrix.GMEncodeOptions;
import com.google.zxing.gridMatrix.GridMatrix;

import java.util.Map;

public class GridMatrixEncoder extends BaseEncoder {
    public final int margin;

    public GridMatrixEncoder() {
        this(null, null);
    }

    public GridMatrixEncoder(GridMatrix.InputMode inputMode) {
        this(inputMode, null);
    }

    public GridMatrixEncoder(Map<EncodeHintType, Object> hints) {
        this(null, hints);
    }

    public GridMatrixEncoder(GridMatrix.InputMode inputMode, Map<EncodeHintType, Object> hints) {
        super(hints);
        // A mode passed here is written into the copied map after super copies it, so it replaces
        // a mode given in the hints.
        if ((this.hints != null) && (inputMode != null)) {
            this.hints.put(EncodeHintType.GRID_MATRIX_INPUTMODE, inputMode);
        }

        // The MARGIN value must be an Integer, or the cast throws from the constructor.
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
        return new RealContents(BarcodeFormat.GRID_MATRIX, contents);
    }

    @Override
    protected String getSafeContent(String contents) {
        return TextUtils.isEmpty(contents) ? " " : contents;
    }

    /**
     * allowWidth and allowHeight never reach the encoder; they are only passed on in the result,
     * so the symbol size follows from the contents, layers and ECC level.
     */
    public EncodeResult encode(String contents, int allowWidth, int allowHeight) {
        RealContents real = normalize(contents);
        contents = real.contents;

        try {
            // This local map shadows the field and adds a chosen CHARACTER_SET to its entries, but
            // only the three Grid Matrix keys below are copied into the options.
            Map<EncodeHintType, Object> hints = getDefaultHints(contents);
            GMEncodeOptions encodeOptions = new GMEncodeOptions();
            encodeOptions.content = contents;

            // Each key is used only when present; otherwise the option keeps its default. Layers
            // and ECC level must be Integer and the mode an InputMode, or the cast throws and the
            // empty result below is returned.
            if (hints.containsKey(EncodeHintType.GRID_MATRIX_LAYERS)) {
                encodeOptions.layers = (Integer) hints.get(EncodeHintType.GRID_MATRIX_LAYERS);
            }
            if (hints.containsKey(EncodeHintType.GRID_MATRIX_ECCLEVEL)) {
                encodeOptions.eccLevel = (Integer) hints.get(EncodeHintType.GRID_MATRIX_ECCLEVEL);
            }
            if (hints.containsKey(EncodeHintType.GRID_MATRIX_INPUTMODE)) {
                encodeOptions.inputMode = (GridMatrix.InputMode) hints.get(EncodeHintType.GRID_MATRIX_INPUTMODE);
            }

            BitMatrix bitMatrix = GridMatrix.encode(encodeOptions);

            int realWidth = bitMatrix.getWidth();
            int realHeight = bitMatrix.getHeight();

            // Reported size is the matrix plus margin on both sides, so an 18-module matrix with
            // margin 3 reports 24.
            return new EncodeResult(real, allowWidth, allowHeight, realWidth + (margin << 1), realHeight + (margin << 1), bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new EncodeResult(real, allowWidth, allowHeight, 0, 0, null);
    }
}
