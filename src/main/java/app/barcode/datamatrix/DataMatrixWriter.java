/*
 * Turns a string into a Data Matrix bit image. encode checks the request and reads the hints, then
 * converts the text to codewords with one of two high-level encoders. It picks a symbol size from
 * the codeword count, appends error correction and places the bits into the data area.
 * renderMatrix wraps each data region in its edge modules, and scaleBitMatrix enlarges the grid to
 * the requested pixel size. No state is kept between calls.
 */
package app.barcode.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.MinimalEncoder;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.SymbolInfo;

public final class DataMatrixWriter {

    /**
     * Scales the module matrix up to the requested size, centered; a request smaller
     * than the matrix keeps the matrix's own size.
     */
    private static BitMatrix scaleBitMatrix(ByteMatrix input,
                                                            int outputWidth,
                                                            int outputHeight) {
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // The scale factor is the whole number of times the matrix fits in each direction, taking
        // the smaller one, and the offsets center it. E.g. a 12x12 matrix into 100x50 gives
        // min(100/12, 50/12) = min(8, 4) = 4, so xOffset = (100-48)/2 = 26 and yOffset = (50-48)/2
        // = 1.
        int multiple = Math.min(Math.max(outputWidth, inputWidth) / inputWidth, Math.max(outputHeight, inputHeight) / inputHeight);
        int xOffsetn = (outputWidth - (inputWidth * multiple)) / 2;
        int yOffset = (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output;
        // When either requested side is smaller than the matrix, the offsets above would be
        // negative, so the output falls back to one pixel per module at the matrix's own size; a
        // requested 0x0 image lands here.
        if (outputHeight < inputHeight || outputWidth < inputWidth) {
            multiple = 1;
            yOffset = 0;
            xOffsetn = 0;
            output = new BitMatrix(inputWidth, inputHeight);

        } else {
            output = new BitMatrix(outputWidth, outputHeight);
        }
        output.clear();
        for (int inputY = 0, outputY = yOffset; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = xOffsetn; inputX < inputWidth; inputX++, outputX += multiple) {
                // Only cells holding 1 are painted, each as a multiple-by-multiple square.
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    /**
     * Adds the edge modules while copying the data bits: row and column skip two extra modules per
     * region, so the grid is sized from the symbol's full width and height. E.g. a region 10
     * modules wide puts its left edge at column 0, data at columns 1 to 10 and its right edge at
     * column 11.
     */
    private static BitMatrix renderMatrix(DefaultPlacement matrix,
                                                          SymbolInfo symbolInfo,
                                                          int outputWidth, int outputHeight) {
        int symbolWidth = symbolInfo.getSymbolDataWidth();
        int symbolHeight = symbolInfo.getSymbolDataHeight();

        int matrixWidth = symbolInfo.getSymbolWidth();
        int matrixHeight = symbolInfo.getSymbolHeight();

        ByteMatrix internalMatrix = new ByteMatrix(matrixWidth, matrixHeight);

        for (int y = 0, row = 0; y < symbolHeight; y++) {
            // Fill the top edge with alternate 0 / 1
            if (y % symbolInfo.matrixHeight == 0) {
                for (int x = 0, column = 0; x < symbolInfo.getSymbolWidth(); x++, column++) {
                    internalMatrix.set(column, row, x % 2 == 0);
                }
                row++;
            }
            for (int x = 0, column = 0; x < symbolWidth; x++) {
                // Fill the left edge with full 1
                if (x % symbolInfo.matrixWidth == 0) {
                    internalMatrix.set(column, row, true);
                    column++;
                }
                internalMatrix.set(column, row, matrix.getBit(x, y));
                column++;
                // Fill the right edge with alternate 0 / 1
                if (x % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1) {
                    // The right edge alternates with the parity of the data row y, not of the
                    // output row.
                    internalMatrix.set(column, row, y % 2 == 0);
                    column++;
                }
            }
            row++;
            // Fill the bottom edge with full 1
            if (y % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
                for (int x = 0, column = 0; x < symbolInfo.getSymbolWidth(); x++, column++) {
                    internalMatrix.set(column, row, true);
                }
                row++;
            }
        }

        return scaleBitMatrix(internalMatrix, outputWidth, outputHeight);
    }

    public BitMatrix encode(String contents,
                                            BarcodeFormat format,
                                            int width,
                                            int height,
                                            Map hints) {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Zero is allowed for either side and yields the bare matrix at one pixel per module.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' +
                height);
        }

        // Without a shape hint FORCE_NONE is used; MIN_SIZE and MAX_SIZE stay null unless
        // supplied.
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;

        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            minSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            maxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
        }

        //1. step: Data encodation
        String encoded;
        // Boolean hints are read through toString and Boolean.parseBoolean, so a Boolean true or
        // the string "true" in any case turns them on, and any other value leaves them off.
        boolean hasCompactionHint = hints != null && hints.containsKey(EncodeHintType.DATA_MATRIX_COMPACT) &&
            Boolean.parseBoolean(hints.get(EncodeHintType.DATA_MATRIX_COMPACT).toString());
        if (hasCompactionHint) {
            Charset charset = null;
            boolean hasEncodingHint = hints != null && hints.containsKey(EncodeHintType.CHARACTER_SET);
            if (hasEncodingHint) {
                // Charset.forName throws for an unknown or malformed name, so a bad CHARACTER_SET
                // hint fails the whole encode. Without the hint, charset stays null.
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            boolean hasGS1FormatHint = hints != null && hints.containsKey(EncodeHintType.GS1_FORMAT) &&
                Boolean.parseBoolean(hints.get(EncodeHintType.GS1_FORMAT).toString());

            // This path passes 29 when the GS1 hint is on and -1 otherwise. It does not take the
            // size hints, though they still bound the symbol lookup below.
            encoded = MinimalEncoder.encodeHighLevel(contents, charset,
                hasGS1FormatHint ? 29 : -1, shape);
        } else {
            boolean hasForceC40Hint = hints != null && hints.containsKey(EncodeHintType.FORCE_C40) &&
                Boolean.parseBoolean(hints.get(EncodeHintType.FORCE_C40).toString());
            encoded =
                HighLevelEncoder.encodeHighLevel(contents,
                    shape, minSize, maxSize,
                    hasForceC40Hint);
        }
        // The symbol is chosen from the encoded codeword count together with the shape and size
        // limits. Its data width and height then size both the placement and the rendering.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(),
            shape,
            minSize,
            maxSize,
            true);
        //2. step: ECC generation
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        DefaultPlacement matrix = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo
            .getSymbolDataHeight());
        //4. step: low-level encoding
        matrix.place();
        return renderMatrix(matrix, symbolInfo, width, height);
    }
}
