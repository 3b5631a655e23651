package com.syrovia.barcode.encoder;

import com.google.zxing.common.BitMatrix;

/**
 * What an encoder made of some contents: the normalized contents, the size that was allowed, the
 * symbol size in modules (dots) and the matrix, which is null when the symbol could not be made or
 * does not fit the allowed size.
 */
public class EncodeResult {
    public final BaseEncoder.RealContents info;
    public final int width;
    public final int height;
    public final int dotWidth;
    public final int dotHeight;
    /**
     * Callers must test this for null, as the other fields are set even when no symbol fits.
     */
    public final BitMatrix matrix;

    public EncodeResult(BaseEncoder.RealContents info, int width, int height, int dotWidth, int dotHeight, BitMatrix matrix) {
        this.info = info;
        this.width = width;
        this.height = height;
        this.dotWidth = dotWidth;
        this.dotHeight = dotHeight;
        this.matrix = matrix;
    }
}
