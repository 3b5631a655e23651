package decoding;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.syrovia.basescanner.decode.DecodeFormatManager;

import java.util.EnumSet;
import java.util.Set;

/**
 * Format groups for DecodeOptions and the capture screen, and the formats asked for by a scan
 * intent.
 */
public final class FormatSets {
    public static final Set<BarcodeFormat> PRODUCT = DecodeFormatManager.PRODUCT_FORMATS;
    public static final Set<BarcodeFormat> ONE_D = DecodeFormatManager.INDUSTRIAL_FORMATS;
    public static final Set<BarcodeFormat> TWO_D = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.PDF_417);
    public static final Set<BarcodeFormat> MATRIX = EnumSet.of(BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC);
    public static final Set<BarcodeFormat> POSTAL = EnumSet.of(BarcodeFormat.MAXICODE);
    public static final Set<BarcodeFormat> HINT = EnumSet.of(BarcodeFormat.UPC_EAN_EXTENSION);

    private FormatSets() {
    }

    /**
     * The formats named in the intent's "SCAN_FORMATS" extra, a comma-separated list of format
     * names such as "QR_CODE,EAN_13"; null when the extra is absent (then every format is decoded).
     */
    public static Set<BarcodeFormat> parseFormats(Intent intent) {
        String names = intent.getStringExtra("SCAN_FORMATS");
        // An extra that is present but empty gives an empty set, not null.
        if (names == null) {
            return null;
        }
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        // Names are trimmed, and blank entries such as those from "QR_CODE,,EAN_13" or a trailing
        // comma are skipped.
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) {
                // valueOf is case-sensitive and throws IllegalArgumentException for a name that is
                // not a BarcodeFormat constant.
                formats.add(BarcodeFormat.valueOf(name.trim()));
            }
        }
        return formats;
    }
}
