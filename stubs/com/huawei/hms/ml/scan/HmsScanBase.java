package com.huawei.hms.ml.scan;

/**
 * Stand-in for the Huawei HMS Scan Kit class of the same name (the SDK is not served by Maven
 * Central). Holds the scan type bits the app passes to RemoteView, HmsScanAnalyzerOptions and
 * reads back from HmsScan.getScanType(); decoding is done by ZXing in ScanUtil.
 */
public class HmsScanBase {
    /** All 13 types below (the app passes the literal 8191 for this). 0 is taken as "all" too. */
    public static final int ALL_SCAN_TYPE = 8191;
    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int AZTEC_SCAN_TYPE = 2;
    public static final int DATAMATRIX_SCAN_TYPE = 4;
    public static final int PDF417_SCAN_TYPE = 8;
    public static final int CODE39_SCAN_TYPE = 16;
    public static final int CODE93_SCAN_TYPE = 32;
    public static final int CODE128_SCAN_TYPE = 64;
    public static final int EAN13_SCAN_TYPE = 128;
    public static final int EAN8_SCAN_TYPE = 256;
    public static final int ITF14_SCAN_TYPE = 512;
    public static final int UPCCODE_A_SCAN_TYPE = 1024;
    public static final int UPCCODE_E_SCAN_TYPE = 2048;
    public static final int CODABAR_SCAN_TYPE = 4096;
}
