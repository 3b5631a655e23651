package app.barcode.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.datamatrix.decoder.Decoder;

import java.util.List;
import java.util.Map;

import app.zxing.detector.QRCodeDetector;

import com.google.zxing.Reader;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

public final class DataMatrixReader implements Reader {
    /**
     * Shared empty array, because the pure-image path locates no corner points.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }

    /**
     * Locates and decodes a Data Matrix code in an image.
     *
     * @return the decoded result of the Data Matrix code
     * @throws NotFoundException of a Data Matrix code cannot be found
     * @throws FormatException if a Data Matrix code cannot be decoded
     * @throws ChecksumException if error correction fails
     */
    @Override
    public Result decode(BinaryBitmap image, Map hints)
        throws NotFoundException, ChecksumException, FormatException {
        DecoderResult result;
        ResultPoint[] points;
        // The mere presence of PURE_BARCODE selects the fast path; its value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = extractBitMatrix(image.getBlackMatrix());
            DecoderResult decoderResult = decoder.decode(bits);
            result = decoderResult;
            points = NO_POINTS;
        } else {
            // Otherwise a detector locates the symbol, then supplies the sampled bits and the
            // corner points reported in the result.
            DetectorResult detectorResult = new QRCodeDetector(image.getBlackMatrix()).detect();
            DecoderResult decoderResult = decoder.decode(detectorResult.getBits());
            result = decoderResult;
            points = detectorResult.getPoints();
        }
        Result decoderResult = new Result(result.getText(),
            result.getRawBytes(),
            points,
            BarcodeFormat.DATA_MATRIX);
        List<byte[]> byteSegments = result.getByteSegments();
        if (byteSegments != null) {
            decoderResult.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = result.getECLevel();
        if (ecLevel != null) {
            decoderResult.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // The identifier is "]d" followed by the modifier, e.g. a modifier of 2 gives "]d2".
        decoderResult.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]d" + result.getSymbologyModifier());
        return decoderResult;
    }

    @Override
    public void reset() {
        // do nothing
    }

    /**
     * This method detects a code in a "pure" image -- that is, pure monochrome image
     * which contains only an unrotated, unskewed, image of a code, with some white border
     * around it. This is a specialized method that works exceptionally fast in this special
     * case.
     */
    private static BitMatrix extractBitMatrix(BitMatrix image) throws NotFoundException {
        // Now need to determine module size in pixels

        int[] topLeft = image.getTopLeftOnBit();
        int[] bottomRight = image.getBottomRightOnBit();

        // An image without any set bit holds no code.
        if (topLeft == null || bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The module size is taken from the dark run starting at the top-left set pixel.
        int moduleSize = findCellSize(topLeft, image);

        int top = topLeft[1];
        int bottom = bottomRight[1];
        int left = topLeft[0];
        int right = bottomRight[0];

        // Bounds are inclusive. For example, left 10, right 109 and module 5 give 100 pixels,
        // which is 20 columns.
        int matrixWidth = (right - left + 1) / moduleSize;
        int matrixHeight = (bottom - top + 1) / moduleSize;
        // A span narrower than one module rounds down to zero.
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        // Push in the "border" by half the module width so that we start
        // sampling in the middle of the module. Just in case the image is a
        // little off, this will help recover.
        int nudge = moduleSize / 2;
        top += nudge;
        left += nudge;

        BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            // Each sample point lies in the middle of its module, offset by the nudge applied
            // above.
            int iOffset = top + y * moduleSize;
            for (int x = 0; x < matrixWidth; x++) {
                if (image.get(left + x * moduleSize, iOffset)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    private static int findCellSize(int[] startPoint, BitMatrix image) throws NotFoundException {
        int width = image.getWidth();
        int x = startPoint[0];
        int y = startPoint[1];
        // Counts dark pixels rightward along the start row.
        while (x < width && image.get(x, y)) {
            x++;
        }
        // A run reaching the image edge without a light pixel has no measurable end.
        if (x == width) {
            throw NotFoundException.getNotFoundInstance();
        }

        int cellSize = x - startPoint[0];
        // A zero run means the start pixel itself is light.
        if (cellSize == 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        return cellSize;
    }

}
