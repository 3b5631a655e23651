/*
 * Encodes contents as a QR Code with ZXing's Encoder and draws the module grid into a BitMatrix,
 * scaled by a whole factor inside a quiet zone of margin modules. The constructor settles the
 * error-correction level and takes the margin out of the hints. encode adds the margin to the
 * module count, returns no matrix when that exceeds a positive bound, and otherwise uses the
 * largest scale that fits. calcWaterMarkSeed is a separate hash of the contents that encode does
 * not call.
 */
package com.syrovia.barcode.encoder;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class QRCodeEncoder extends BaseEncoder {
    public final ErrorCorrectionLevel ecLevel;
    public final int margin;

    /**
     * Mixes the UTF-8 bytes into an int: each step adds the seed shifted right by 5, then the byte
     * times 3 or 5 (chosen by bit 1 of the index) plus 11 or 13 (chosen by bit 0). The low 20 bits
     * plus 1025 fall in 1025 to 1049600, apart from the 1024 used for empty contents. "A" gives
     * 4660 + 145 = 4805, plus 195 + 11 = 5011, so 6036.
     */
    public static int calcWaterMarkSeed(String contents) {
        if (TextUtils.isEmpty(contents)) {
            return 1024;
        }

        byte[] buffer = contents.getBytes(StandardCharsets.UTF_8);

        int randomSeed = 0x1234;
        for (int i = 0; i < buffer.length; i++) {
            randomSeed += randomSeed >>> 5;
            randomSeed += ((buffer[i] & 0xff) * ((i & 0x02) == 0 ? 3 : 5)) + ((i & 0x01) == 0 ? 11 : 13);
        }

        return (randomSeed & 0xFFFFF) + 1025;
    }

    public QRCodeEncoder() {
        this(null, -1, 0);
    }


    public QRCodeEncoder(ErrorCorrectionLevel ecLevel) {
        this(ecLevel, -1, 0);
    }

    public QRCodeEncoder(ErrorCorrectionLevel ecLevel, int watermarkMode, int watermarkSeed) {
        this(ecLevel, null);
        // The watermark mode and seed have no hint in ZXing 3.5.3's QR encoder, so they are not used.
    }

    public QRCodeEncoder(Map<EncodeHintType, Object> hints) {
        this(null, hints);
    }

    public QRCodeEncoder(ErrorCorrectionLevel ecLevel, Map<EncodeHintType, Object> hints) {
        super(hints);

        // The argument wins first, then an ERROR_CORRECTION hint given either as a level or as an
        // Integer index into values(). values() is ordered L, M, Q, H, so 2 picks Q, and an index
        // outside 0 to 3 throws. Any other value type leaves the default L.
        if (ecLevel == null) {
            Object level = this.hints.get(EncodeHintType.ERROR_CORRECTION);
            if (level instanceof ErrorCorrectionLevel) {
                ecLevel = (ErrorCorrectionLevel) level;
            } else if (level instanceof Integer) {
                ecLevel = ErrorCorrectionLevel.values()[(Integer) level];
            }
        }

        this.ecLevel = ecLevel != null ? ecLevel : ErrorCorrectionLevel.L;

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
        return new RealContents(BarcodeFormat.QR_CODE, contents);
    }

    @Override
    protected String getSafeContent(String contents) {
        return TextUtils.isEmpty(contents) ? " " : contents;
    }

    @Override
    protected Map<EncodeHintType, Object> getDefaultHints(String content) {
        // ZXing 3.5.3's encoder chooses its segments itself.
        return super.getDefaultHints(content);
    }

    public EncodeResult encode(String contents, int allowWidth, int allowHeight) {
        RealContents real = normalize(contents);
        contents = real.contents;

        try {
            QRCode qrCode = Encoder.encode(contents, ecLevel, getDefaultHints(contents));
            if (qrCode == null) {
                return new EncodeResult(real, allowWidth, allowHeight, 0, 0, null);
            }

            ByteMatrix input = qrCode.getMatrix();
            int realWidth = input.getWidth();
            int realHeight = input.getHeight();

            // From here both sizes count modules plus the quiet zone on both sides, so 21 + 2*4 =
            // 29.
            realWidth += margin << 1;
            realHeight += margin << 1;

            // Only a positive bound is checked. When a bound is exceeded, the needed size comes
            // back with no matrix.
            if ((allowWidth > 0 && realWidth > allowWidth) || (allowHeight > 0 && realHeight > allowHeight)) {
                return new EncodeResult(real, allowWidth, allowHeight, realWidth, realHeight, null);
            }

            int scale;
            // With one bound missing, the other one decides, with a minimum scale of 1; with
            // neither bound, the scale is 1. With both bounds, the check above keeps each quotient
            // at 1 or more: 29 modules in 300 by 200 gives min(10, 6) = 6, a 174-pixel square.
            if (allowWidth <= 0) {
                scale = Math.max(1, allowHeight / realHeight);
            } else if (allowHeight <= 0) {
                scale = Math.max(1, allowWidth / realWidth);
            } else {
                scale = Math.min(allowWidth / realWidth, allowHeight / realHeight);
            }

            // Drawing starts margin * scale pixels in, 24 in that example; the quiet zone stays
            // clear because a new BitMatrix has no bits set.
            int vStart = margin * scale;
            int vX = vStart;
            int vY = vStart;

            BitMatrix bitMatrix = new BitMatrix(realWidth * scale, realHeight * scale);
            for (int inY = 0, inHeight = input.getHeight(); inY < inHeight; inY++, vY += scale) {
                vX = vStart;
                for (int inX = 0, inWidth = input.getWidth(); inX < inWidth; inX++, vX += scale) {
                    if (input.get(inX, inY) == 1) {
                        bitMatrix.setRegion(vX, vY, scale, scale);
                    }
                }
            }

            // The reported size is in modules including the margin, not in pixels.
            return new EncodeResult(real, allowWidth, allowHeight, realWidth, realHeight, bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new EncodeResult(real, allowWidth, allowHeight, 0, 0, null);
    }
}
