package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;

/**
 * Stand-in for the Huawei HMS Scan Kit scan result (the SDK is not served by Maven Central).
 * Made by com.huawei.hms.hmsscankit.ScanUtil from a ZXing result: the text, ZXing's raw bytes,
 * the HmsScanBase type bit and, when asked for, the image that was decoded.
 */
public class HmsScan extends HmsScanBase {
    private final String originalValue;
    private final byte[] originValueByte;
    private final int scanType;
    private final Bitmap originalBitmap;

    public HmsScan(String originalValue, byte[] originValueByte, int scanType, Bitmap originalBitmap) {
        this.originalValue = originalValue;
        this.originValueByte = originValueByte;
        this.scanType = scanType;
        this.originalBitmap = originalBitmap;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public byte[] getOriginValueByte() {
        return originValueByte;
    }

    public int getScanType() {
        return scanType;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }
}
