package com.syrovia.editor;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.syrovia.barcode.encoder.BarcodeEncoder;
import com.syrovia.barcode.encoder.DataMatrixEncoder;
import com.syrovia.barcode.encoder.EncodeResult;
import com.syrovia.barcode.encoder.QRCodeEncoder;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.LabelControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.EnumMap;
import java.util.Map;

/** The matrices the label encoders make are read back by ZXing's decoders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncoderDecodeTest {

    /**
     * The QR text is decoded twice; each call redraws the matrix, so both reads see the same
     * image.
     */
    @Test
    public void twoDimensionalCodesDecodeBack() throws Exception {
        EncodeResult qr = new QRCodeEncoder().encode("https://example.com/label?id=42");
        assertEquals("https://example.com/label?id=42", decode(qr.matrix, false).getText());
        assertEquals(BarcodeFormat.QR_CODE, decode(qr.matrix, false).getBarcodeFormat());

        // Data Matrix is read back from the same square drawing as QR, with no linear flag.
        EncodeResult dm = new DataMatrixEncoder().encode("LOT 2026-12/0815");
        Result r = decode(dm.matrix, false);
        assertEquals(BarcodeFormat.DATA_MATRIX, r.getBarcodeFormat());
        assertEquals("LOT 2026-12/0815", r.getText());
    }

    @Test
    public void linearCodesDecodeBack() throws Exception {
        // Linear codes are checked from row 0 only; decode repeats that row into 60-pixel bars.
        EncodeResult c128 = new BarcodeEncoder(BarcodeFormat.CODE_128).encode("ABC-123");
        Result r = decode(c128.matrix, true);
        assertEquals(BarcodeFormat.CODE_128, r.getBarcodeFormat());
        assertEquals("ABC-123", r.getText());

        // Thirteen digits with the check digit already last, so the decoded text equals the input.
        EncodeResult ean = new BarcodeEncoder(BarcodeFormat.EAN_13).encode("6901234567892");
        Result e = decode(ean.matrix, true);
        assertEquals(BarcodeFormat.EAN_13, e.getBarcodeFormat());
        assertEquals("6901234567892", e.getText());
    }

    @Test
    public void emptyAndRefusedTextAreHandled() throws Exception {
        // An empty EAN-13 barcode on a label shows the sample number; it encodes with its check digit
        LabelControl label = LabelTestSupport.newLabel(50f, 30f);
        // The control comes from the label's factory, so it holds the label's settings, as in the
        // editor.
        BarcodeControl barcode = (BarcodeControl) label.createControl("Barcode");
        barcode.setBarcodeType(BarcodeControl.BarcodeType.EAN13);
        barcode.setContent("");
        // The empty-content sample is only 12 digits; the check digit is not part of the display
        // text.
        assertEquals("690123456789", barcode.getDisplayContent());
        // Encoding the 12-digit sample adds the check digit: 690123456789 becomes 6901234567892.
        Result sample = decode(new BarcodeEncoder(BarcodeFormat.EAN_13).encode(barcode.getDisplayContent()).matrix, true);
        assertEquals("6901234567892", sample.getText());

        // EAN-13 refuses letters: the value is flagged and drawn as Code 128 instead
        EncodeResult refused = new BarcodeEncoder(BarcodeFormat.EAN_13).encode("NOT-A-NUMBER");
        // A refused value still yields a drawable matrix, so callers must check info.invalid, not
        // a null matrix.
        assertTrue(refused.info.invalid);
        assertNotNull(refused.matrix);
        Result r = decode(refused.matrix, true);
        // The fallback is Code 128 whatever format was asked for, so the decoder reports CODE_128.
        assertEquals(BarcodeFormat.CODE_128, r.getBarcodeFormat());
        assertEquals("NOT-A-NUMBER", r.getText());

        // an empty QR code is encoded as a single space rather than failing
        EncodeResult emptyQr = new QRCodeEncoder().encode("");
        // The single-space substitution is not flagged invalid, unlike the EAN-13 fallback.
        assertFalse(emptyQr.info.invalid);
        assertEquals(" ", decode(emptyQr.matrix, false).getText());
    }

    @Test
    public void twoOfFiveTypesDrawTheirOwnBars() {
        // No served decoder reads these: their bars for 12345 in module widths, a bar first
        String matrixDigits = "311131131131331111113131313111";
        // Each expected string lists run widths from the left edge, so the leading bar and the
        // start and stop patterns are included.
        String[][] types = {
                {"ChinaPost", "1111" + matrixDigits + "311"},
                {"Matrix25", "411111" + matrixDigits + "41111"},
                {"Industrial25", "313111" + "31111111311131111131313111111111113111313111311111" + "31113"}};
        for (String[] type : types) {
            LabelControl label = LabelTestSupport.newLabel(50f, 30f);
            BarcodeControl barcode = (BarcodeControl) label.createControl("Barcode");
            barcode.setBarcodeType(BarcodeControl.BarcodeType.valueOf(type[0]));
            barcode.setContent("12345");
            // The control joins the label before rendering, so renderBitmap draws it.
            label.addChild(barcode);
            // Built by type name with no ZXing format, so these types never reach ZXing's writers.
            BitMatrix m = new BarcodeEncoder(null, null, type[0]).encode("12345").matrix;
            // The first column must be a bar, or the run string would begin with a space width.
            assertTrue(m.get(0, 0));
            StringBuilder runs = new StringBuilder();
            // run starts at 1 for column 0 and is reset to 0 at each edge, which the loop's run++
            // then brings to 1. For example, bar columns 0 to 2 followed by a space at 3 append
            // "3".
            for (int x = 0, run = 1; x < m.getWidth(); x++, run++) {
                if (x + 1 == m.getWidth() || m.get(x + 1, 0) != m.get(x, 0)) {
                    runs.append(run);
                    run = 0;
                }
            }
            // The type name is the failure message, so a mismatch names the failing type.
            assertEquals(type[0], type[1], runs.toString());
            // the label draws the barcode with these bars (Code 128 of 12345 has 79 modules)
            String drawn = shadowOf(label.renderBitmap(true)).getDescription();
            // The drawn bitmap is one pixel high and one pixel per module, so its width equals the
            // matrix width. A Code 128 fallback would show 79 instead.
            assertTrue(drawn, drawn.contains("Bitmap (" + m.getWidth() + " x 1)"));
        }
    }

    /** Draws the matrix with 4-pixel modules and a quiet zone (linear codes get 60-pixel bars). */
    private static Result decode(BitMatrix m, boolean linear) throws Exception {
        // A null matrix fails here with a clear assertion rather than a NullPointerException
        // below.
        assertNotNull(m);
        // s is pixels per module and q is the quiet zone on each side. For a 79-module linear
        // code, w = 79*4 + 80 = 396 and h = 60 + 80 = 140.
        int s = 4, q = 40;
        int rows = linear ? 60 : m.getHeight() * s;
        int w = m.getWidth() * s + 2 * q, h = rows + 2 * q;
        int[] px = new int[w * h];
        // Every pixel starts white; only dark modules are painted, so the quiet zone stays white.
        java.util.Arrays.fill(px, 0xFFFFFFFF);
        for (int y = 0; y < rows; y++) {
            // Linear matrices are read from row 0 for every pixel row; 2D rows are scaled by s.
            int my = linear ? 0 : y / s;
            for (int x = 0; x < m.getWidth() * s; x++) {
                if (m.get(x / s, my)) {
                    px[(y + q) * w + x + q] = 0xFF000000;
                }
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER has the reader spend more effort, so a clean image should never fail for
        // speed reasons.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), hints);
    }
}
