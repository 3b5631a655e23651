/*
 * Encodes contents as a PDF417 symbol with ZXing's PDF417Writer, passing the requested size and
 * the hints with a chosen character set. A given MARGIN hint is not removed but set to 0, so the
 * writer adds no margin. The original value is kept in margin and added to each side of the
 * reported size only. Empty contents become a single space.
 */
package com.syrovia.barcode.encoder;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import java.util.Map;

public class PDF417Encoder extends BaseEncoder {
    public final int margin;

    public PDF417Encoder() {
        this(null);
    }

    public PDF417Encoder(Map<EncodeHintType, Object> hints) {
        super(hints);

        // Only a margin the caller gave is zeroed; without a MARGIN hint the map is left as it is.
        if (this.hints.containsKey(EncodeHintType.MARGIN)) {
            this.margin = (Integer) this.hints.get(EncodeHintType.MARGIN);
            this.hints.put(EncodeHintType.MARGIN, 0);
        } else {
            this.margin = 0;
        }
    }

    @Override
    public RealContents normalize(String contents) {
        contents = getSafeContent(contents);
        return new RealContents(BarcodeFormat.PDF_417, contents);
    }

    @Override
    protected String getSafeContent(String contents) {
        return TextUtils.isEmpty(contents) ? " " : contents;
    }

    public EncodeResult encode(String contents, int allowWidth, int allowHeight) {
        RealContents real = normalize(contents);
        contents = real.contents;

        try {
            PDF417Writer writer = new PDF417Writer();
            // getDefaultHints copies this.hints, so the zeroed MARGIN reaches the writer on every
            // call.
            BitMatrix bitMatrix = writer.encode(contents, BarcodeFormat.PDF_417, allowWidth, allowHeight, getDefaultHints(contents));

            int realWidth = bitMatrix.getWidth();
            int realHeight = bitMatrix.getHeight();

            // A 100x30 matrix with margin 5 reports 110x40.
            return new EncodeResult(real, allowWidth, allowHeight, realWidth + (margin << 1), realHeight + (margin << 1), bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new EncodeResult(real, allowWidth, allowHeight, 0, 0, null);
    }
}
