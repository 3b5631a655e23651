/*
 * Routes barcode scan results from one static scanner instance to Android Handlers and wraps each
 * decoded code in a ScanResult. Callers run initScanner first, then start or startScan with Params
 * and an optional Handler. The scanner reports back through an OnScannerListener, whose onOk
 * passes the result to sendScannedResultNotification. That method builds a Message whose Bundle
 * holds the text under SCAN_RESULT_KEY, after the optional format callback and byte order mark
 * stripping, and sends it to a one-time handler or the long-lived continuity handler. The handler
 * and callback fields are static state written under DzApplication.lock, and ScanResult also
 * derives QR details and a DT watermark check from the raw bytes.
 */
package com.syrovia.basescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.barcode.encoder.QRCodeEncoder;
import com.syrovia.basescanner.decode.DecodeThread;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzString;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

@SuppressWarnings("unused")
public class DBScanner
{
    /**
     * Lets the caller rewrite each non-empty scan text before it goes into the result Message;
     * getScannedResultMessage calls it, then strips a leading byte order mark from whatever it
     * returns.
     */
    public interface FormatScannedResultCallBack
    {
        String format(String results);
    }

    /**
     * Options for one scan session; start and startScan copy needBothSendScannedResultHandler into
     * the static flag and pass the whole object on to the scanner.
     */
    public static class Params
    {
        /**
         * Shared mutable instance used by every overload without a Params argument, so a field
         * changed here changes all later default scans; its scanType stays null.
         */
        public static Params Default = new Params();
        /**
         * 扫描类型
         */
        public int[] scanType = null;
        /**
         * 允许手动输入
         */
        public boolean enableManualInput = true;
        /**
         * 自定义布局xml
         */
        public int layoutRes = -1;
        /**
         * 允许更改扫描设置
         */
        public boolean enableScanSetting = true;
        /**
         * 扫描界面标题
         */
        public String scanMiddleTitleName = null;
        /**
         * 结果详细信息
         */
        public boolean resultDetailInfo = false;

        /**
         * When true, the result of this session goes to the one-time handler and a copy to the
         * continuity handler; the static copy of the flag is reset after that single delivery.
         */
        public boolean needBothSendScannedResultHandler = false;

        /**
         * Each factory here and below returns a fresh Params but stores the static array itself,
         * not a copy, so writing into the elements of params.scanType also changes the matching
         * ALL_ constant.
         */
        public static Params Barcode1D()
        {
            Params params = new Params();
            params.scanType = ALL_BAR_CODE_TYPE;
            return params;
        }

        public static Params Commodity()
        {
            Params params = new Params();
            params.scanType = ALL_COMMODITY_BARCODE_TYPE;
            return params;
        }

        public static Params QRCode()
        {
            Params params = new Params();
            params.scanType = ALL_QR_CODE_TYPE;
            return params;
        }

        public static Params Barcode2D()
        {
            Params params = new Params();
            params.scanType = ALL_2D_BAR_CODE_TYPE;
            return params;
        }
    }

    /**
     * The arrays are final but their elements stay writable, because final fixes only the
     * reference.
     */
    public static final int[] ALL_BAR_CODE_TYPE = new int[]{
            HmsScan.EAN8_SCAN_TYPE,
            HmsScan.EAN13_SCAN_TYPE,
            HmsScan.UPCCODE_A_SCAN_TYPE,
            HmsScan.UPCCODE_E_SCAN_TYPE,
            HmsScan.CODABAR_SCAN_TYPE,
            HmsScan.CODE39_SCAN_TYPE,
            HmsScan.CODE93_SCAN_TYPE,
            HmsScan.CODE128_SCAN_TYPE,
            HmsScan.ITF14_SCAN_TYPE,
    };

    /**
     * Subset of ALL_BAR_CODE_TYPE holding only the EAN and UPC types.
     */
    public static final int[] ALL_COMMODITY_BARCODE_TYPE = new int[]{
            HmsScan.EAN8_SCAN_TYPE,
            HmsScan.EAN13_SCAN_TYPE,
            HmsScan.UPCCODE_A_SCAN_TYPE,
            HmsScan.UPCCODE_E_SCAN_TYPE,
    };

    public static final int[] ALL_QR_CODE_TYPE = new int[]{
            HmsScan.QRCODE_SCAN_TYPE
    };

    public static final int[] ALL_2D_BAR_CODE_TYPE = new int[]{
            HmsScan.QRCODE_SCAN_TYPE,
            HmsScan.DATAMATRIX_SCAN_TYPE,
            HmsScan.PDF417_SCAN_TYPE,
            HmsScan.AZTEC_SCAN_TYPE,
    };

    /**
     * Receives only the next result and is then cleared by sendScannedResultNotification; each
     * start or startScan call replaces it, but only while a scanner exists.
     */
    protected static Handler oneTimeScannedResultHandler = null;
    /**
     * Long-lived receiver set by registerScannedResultHandler; it gets every result that finds no
     * one-time handler waiting, plus a copy of the others when needBothSendScannedResultHandler is
     * set.
     */
    protected static Handler continuityScannedResultHandler = null;
    /**
     * Null means results keep their text apart from byte order mark removal.
     */
    protected static FormatScannedResultCallBack formatScannedResultCallBack = null;
    /**
     * Copied from Params on each start call and cleared after the one-time handler has received
     * its result.
     */
    protected static boolean needBothSendScannedResultHandler = false;

    /**
     * Trims non-empty text and returns null or empty input unchanged; formatScannedResultCallBack
     * starts null, so this default applies only after it is passed to
     * registerFormatScannedResultCallBack.
     */
    public static FormatScannedResultCallBack DefaultFormatScannedResultCallBack = results -> {
        // 去除首尾空格
        if (!DzString.isEmpty(results)) {
            results = DzString.trimInclusiveWhiteSpace(results);
        }
        return results;
    };

    private Params mParam;

    /**
     * False before initScanner has run, because instanceof is false for a null reference.
     */
    public static boolean isCameraScanner()
    {
        return scanner instanceof DBHuaWeiCameraScanner;
    }

    /**
     * The start and startScan methods do nothing while this is false.
     */
    public static boolean isScannerValid()
    {
        return scanner != null;
    }

    /*****************************************************************************************************************
     * 注册扫描结果回调
     *
     * @param handler 回调
     */
    public static void registerScannedResultHandler(Handler handler)
    {
        synchronized (DzApplication.lock)
        {
            // Replaces any earlier handler; passing null has the same effect as unregistering.
            continuityScannedResultHandler = handler;
        }
    }

    /*****************************************************************************************************************
     * 注销扫描结果回调
     */
    public static void unregisterScannedResultHandler()
    {
        synchronized (DzApplication.lock)
        {
            if (continuityScannedResultHandler != null)
            {
                continuityScannedResultHandler = null;
            }
        }
    }

    /*****************************************************************************************************************
     * 注册结果格式化回调
     *
     * @param formatScannedResultCallBack 回调
     */
    public static void registerFormatScannedResultCallBack(FormatScannedResultCallBack formatScannedResultCallBack)
    {
        synchronized (DzApplication.lock)
        {
            // Replaces any earlier callback; getScannedResultMessage reads the field without
            // taking the lock itself.
            DBScanner.formatScannedResultCallBack = formatScannedResultCallBack;
        }
    }

    /*****************************************************************************************************************
     * 注销结果格式化回调
     */
    public static void unregisterFormatScannedResultCallBack()
    {
        synchronized (DzApplication.lock)
        {
            if (formatScannedResultCallBack != null)
            {
                formatScannedResultCallBack = null;
            }
        }
    }

    /**
     * One process-wide scanner; close leaves it set.
     */
    protected static DBScanner scanner;

    /**
     * Repeat calls keep the first instance.
     */
    public static void initScanner()
    {
        if (scanner == null)
        {
            scanner = new DBHuaWeiCameraScanner();
        }
    }

    /**
     * Uses the continuity handler as the one-time handler too, so with the default Params the
     * first result reaches it through the one-time branch and later results through the continuity
     * branch, each once.
     */
    public static void start(Context context)
    {
        start(context, continuityScannedResultHandler);
    }

    public static void start(Context context, Params params)
    {
        start(context, params, continuityScannedResultHandler);
    }

    public static void start(Context context, Handler handler)
    {
        start(context, Params.Default, handler);
    }

    /**
     * params must be non-null, since its flag is read before any other check.
     */
    public static void start(Context context, Params params, Handler handler)
    {
        // The flag is written outside the lock and even when no scanner exists, so it can remain
        // set after a call that started nothing.
        needBothSendScannedResultHandler = params.needBothSendScannedResultHandler;
        synchronized (DzApplication.lock)
        {
            if (scanner != null)
            {
                // Replaces any one-time handler still waiting from an earlier start; that earlier
                // handler then never receives a result.
                oneTimeScannedResultHandler = handler;
                ((DBHuaWeiCameraScanner) scanner).start(context, params, new OnScannerListener()
                {
                    // Only onOk is overridden, so a cancelled scan sends no message and the
                    // one-time handler stays set until the next result arrives.
                    @Override
                    public void onOk(ScanResult result)
                    {
                        sendScannedResultNotification(result);
                    }
                });
            }
        }
    }

    public static void startScan(Context context)
    {
        startScan(context, continuityScannedResultHandler);
    }

    public static void startScan(Context context, Handler handler)
    {
        startScan(context, Params.Default, handler);
    }

    /**
     * Same flow as the matching start overload but hands the work to startInternal; a null context
     * returns before any static state changes, which start does not check.
     */
    public static void startScan(Context context, Params params, Handler handler)
    {
        if (context == null)
        {
            return;
        }

        needBothSendScannedResultHandler = params.needBothSendScannedResultHandler;
        synchronized (DzApplication.lock)
        {
            if (scanner != null)
            {
                oneTimeScannedResultHandler = handler;
                ((DBHuaWeiCameraScanner) scanner).startInternal(context, params, new OnScannerListener()
                {
                    @Override
                    public void onOk(ScanResult result)
                    {
                        sendScannedResultNotification(result);
                    }
                });
            }
        }
    }

    /**
     * onOk must be implemented; onCancel defaults to ignoring the cancel.
     */
    public static abstract class OnScannerListener
    {
        public void onCancel(Exception e)
        {
        }

        public abstract void onOk(ScanResult result);
    }

    /**
     * Scanner operations; the camera scanners override them. A scanner without a way to scan or
     * decode reports a cancel.
     */
    public void start(Context context, OnScannerListener scannerListener)
    {
        // The exception passed is null, so listeners must not expect onCancel to carry a cause.
        scannerListener.onCancel(null);
    }

    public void decodeBitmap(Bitmap bitmap, OnScannerListener scannerListener)
    {
        scannerListener.onCancel(null);
    }

    public void decodeImage(String imgPath, OnScannerListener scannerListener)
    {
        scannerListener.onCancel(null);
    }

    public void decodeStream(InputStream is, OnScannerListener scannerListener)
    {
        scannerListener.onCancel(null);
    }

    public void decodeByteArray(byte[] imageData, int offset, int length, OnScannerListener scannerListener)
    {
        scannerListener.onCancel(null);
    }

    /**
     * Removes only the format callback, and only when a scanner exists; both handlers and the
     * scanner itself stay set.
     */
    public static void close()
    {
        if (scanner != null)
        {
            unregisterFormatScannedResultCallBack();
        }
    }

    /**
     * A one-time handler takes precedence and is cleared after one delivery, along with the
     * both-handlers flag. Later results then go to the continuity handler only. Everything runs
     * under DzApplication.lock so the handler fields cannot change during delivery.
     */
    protected static void sendScannedResultNotification(ScanResult result)
    {
        synchronized (DzApplication.lock)
        {
            // The Message is built before any handler is chosen, so the format callback runs for
            // every result even when no handler is registered.
            Message message = getScannedResultMessage(result);
            if (oneTimeScannedResultHandler != null)
            {
                oneTimeScannedResultHandler.sendMessage(message);
                if (needBothSendScannedResultHandler)
                {
                    if (continuityScannedResultHandler != null)
                    {
                        // 同一 Message 不能重复投递，需复制一份
                        continuityScannedResultHandler.sendMessage(Message.obtain(message));
                    }
                }
                // Clearing after both sends makes the one-time handler single-use; a later result
                // with no new start goes to the continuity branch.
                oneTimeScannedResultHandler = null;
                needBothSendScannedResultHandler = false;
            } else
            {
                // With neither handler registered the result is not sent anywhere.
                if (continuityScannedResultHandler != null)
                {
                    continuityScannedResultHandler.sendMessage(message);
                }
            }
        }
    }

    /*****************************************************************************************************************
     * 获取扫描结果通知消息
     *
     * @param result 扫描结果
     * @return 通知消息，消息主体中包含归整化的 String 类型的扫描结果文本
     */
    public static Message getScannedResultMessage(ScanResult result)
    {
        // A null result yields an empty text but still produces a Message, whose obj is then null.
        String ret = (result != null) ? result.mText : "";

        // 归整化扫描结果文本
        if (!TextUtils.isEmpty(ret))
        {
            if (formatScannedResultCallBack != null)
            {
                ret = formatScannedResultCallBack.format(ret);
            }
            // Stripping runs after the callback, so a byte order mark the callback leaves or adds
            // at the front is removed as well.
            ret = getMassagedText(ret);
        }

        Message m = Message.obtain();
        // obj carries the whole ScanResult, so receivers can read the format, raw bytes and QR
        // info besides the Bundle text.
        m.obj = result;
        Bundle bundle = new Bundle();
        bundle.putString(SCAN_RESULT_KEY, ret);
        m.setData(bundle);
        return m;
    }

    /*****************************************************************************************************************
     * 扫码结果的归整化
     *
     * @param result 原始扫码结果
     * @return 归整化后的扫码文本
     */
    public static String getMassagedText(Result result)
    {
        // 归整化扫描结果文本
        return (result != null) ? getMassagedText(result.getText()) : "";
    }

    /**
     * Returns null or empty input as is; otherwise drops only the first character when it is
     * BYTE_ORDER_MARK, so a text of the mark followed by ABC becomes ABC, while a mark further
     * inside is kept.
     */
    public static String getMassagedText(String text)
    {
        // 去除 BOM 头
        if (TextUtils.isEmpty(text))
        {
            return text;
        }
        if (text.startsWith(BYTE_ORDER_MARK))
        {
            return text.substring(1);
        }
        return text;
    }

    /**
     * 系统识别二维码内容的消息Bundle的Key
     */
    public static final String SCAN_RESULT_KEY = "resultText";
    private static final String BYTE_ORDER_MARK = "\ufeff";

    /**
     * One decoded code built from a ZXing Result, an HmsScan or plain text; each constructor ends
     * with prepareOtherInfo, which fills mOther only for QR codes whose raw byte length identifies
     * a version.
     */
    public static class ScanResult
    {
        /**
         * 扫码所识别的格式
         */
        public final BarcodeFormat mFormat;

        /**
         * 扫码结果文本，已去除 BOM 头。
         */
        public final String mText;

        /**
         * 系统所识别到的原始字节序列。
         * <p>
         * 原始字节序列由 华为Scan 或 ZXing 解码所得到，可能为空。
         */
        public final byte[] mRawBytes;

        /**
         * 用以识别的点阵图像，可能为空。
         */
        public final transient Bitmap mBitmap;

        /**
         * ZXing 所返回的扫码结果对象，可能为空。
         */
        public transient Result mResult;

        /**
         * 扫码所识别格式为 QR_CODE 时的附加信息。
         * <p>
         * 用以描述二维码数据的压缩方案类型、版本、错误纠正能力及掩模特征。
         * 如果扫码结果不具备 QR_CODE 格式，则该附加信息为空。
         */
        public Object mOther;

        public ScanResult(Result result)
        {
            this(result, null);
        }

        /**
         * result must be non-null, since its format is read at once; mOther is then derived from
         * its metadata and raw bytes.
         */
        public ScanResult(Result result, Bitmap bitmap)
        {
            mResult = result;
            mFormat = mResult.getBarcodeFormat();
            mText = getMassagedText(mResult);
            mRawBytes = mResult.getRawBytes();
            mBitmap = bitmap;
            prepareOtherInfo();
        }

        public ScanResult(HmsScan hms, Bitmap bitmap)
        {
            // Scan types the mapping does not list give a null format, which turns off both the QR
            // info and the watermark check.
            mFormat = getBarcodeFormatByScanType(hms.getScanType());
            mText = getMassagedText(hms.getOriginalValue());
            mRawBytes = hms.getOriginValueByte();
            mBitmap = bitmap;
            // A QR scan that comes with an image is decoded a second time to obtain a ZXing Result
            // with metadata such as the error correction level; that Result is kept only if it
            // matches the HMS result.
            if ((mFormat == BarcodeFormat.QR_CODE) && (bitmap != null))
            {
                Result result = DecodeThread.decodeQrCode(bitmap);
                if (result != null)
                {
                    // When both sides have raw bytes they must be equal byte for byte; otherwise
                    // the texts are compared, and any mismatch leaves mResult null.
                    if ((mRawBytes != null) && (result.getRawBytes() != null))
                    {
                        if (DzArrays.equalsBytes(mRawBytes, result.getRawBytes()))
                        {
                            mResult = result;
                        }
                    } else
                    {
                        if (TextUtils.equals(mText, result.getText()))
                        {
                            mResult = result;
                        }
                    }
                }
            }
            // Runs after mResult is settled so the error correction level can come from the
            // re-decoded result.
            prepareOtherInfo();
        }

        /**
         * The format is null here, so prepareOtherInfo adds nothing and hasDtWaterMark returns
         * false for such results.
         */
        public ScanResult(String text, byte[] bytes, Bitmap bitmap)
        {
            mFormat = null;
            mText = getMassagedText(text);
            mRawBytes = bytes;
            mResult = null;
            mBitmap = bitmap;
            mOther = null;
            prepareOtherInfo();
        }

        @Override
        public String toString()
        {
            // Prints every raw byte, so the string grows with the size of the payload.
            return "ScanResult{" + "mFormat=" + mFormat + ", mText='" + mText + '\'' + ", mOther=" + mOther + ", mRawBytes=" + Arrays.toString(mRawBytes) + ", mResult=" + mResult + '}';
        }

        /**
         * 判断内容是否带有 DT 水印
         *
         * @param seed DT水印特征码
         * @return true : 带有 DT 水印; false : 不带 DT 水印
         */
        public boolean hasDtWaterMark(int seed)
        {
            // Needs both raw bytes and a known format; only QR_CODE results are checked and every
            // other format returns false.
            if ((mRawBytes == null) || (mFormat == null))
            {
                return false;
            }
            switch (mFormat)
            {
                case QR_CODE:
                    return hasDtWaterMarkQrCode(mText, mRawBytes, seed);
            }
            return false;
        }

        /**
         * 判断内容是否带有 DT 水印
         *
         * @param cusText DT水印密钥，一般指客户标识
         * @return true : 带有 DT 水印; false : 不带 DT 水印
         */
        public boolean hasDtWaterMark(String cusText)
        {
            // Turns the customer text into a seed with QRCodeEncoder.calcWaterMarkSeed and checks
            // against that seed.
            return hasDtWaterMark(QRCodeEncoder.calcWaterMarkSeed(cusText));
        }

        /**
         * Start values chosen by the 2-bit version index in calcDtCheckSum; there are four of
         * them, matching the range of idx & 3.
         */
        static final int[] sDtWaterMarkCheckSums = {
                0xc5, 0x101, 0x23b, 0x3df,
        };

        /**
         * Reads a 2-bit version index and a 10-bit check code from the first bytes in one of two
         * layouts, then compares the code with calcDtCheckSum over the text. Fewer than three
         * bytes, or fewer than four when a leading byte is skipped, return false.
         */
        public static boolean hasDtWaterMarkQrCode(String text, byte[] rb, int seed)
        {
            if ((rb != null) && (rb.length >= 3))
            {
                // 从原始字节中取出 2 位版本索引及 10 位校验码
                int versionIdx;
                int chkCode;
                // First layout: a first byte with high nibble 5 and a low nibble other than 9
                // passes only as 0x53, and the next byte must have high nibble 0xD. For example,
                // bytes 0x53, 0xD6, 0x2A give versionIdx (0xD6 >>> 2) & 3 = 1 and chkCode (2 << 8)
                // | 0x2A = 554.
                if (((rb[0] & 0xFF) >>> 4 == 5) && ((rb[0] & 0xF) != 9))
                {
                    if ((rb[0] & 0xF) != 3)
                    {
                        return false;
                    }
                    if ((rb[1] & 0xFF) >>> 4 != 0xD)
                    {
                        return false;
                    }
                    versionIdx = ((rb[1] & 0xFF) >>> 2) & 3;
                    chkCode = ((rb[1] & 3) << 8) | (rb[2] & 0xFF);
                } else
                {
                    int byteIdx = 0;
                    // Second layout: reaching here with high nibble 5 means the first byte is
                    // 0x59, which is skipped and requires a fourth byte; any other first byte is
                    // read in place.
                    if ((rb[0] & 0xFF) >>> 4 == 5)
                    {
                        if (rb.length < 4)
                        {
                            return false;
                        }
                        byteIdx = 1;
                    }
                    // The byte at byteIdx must be exactly 0x3D.
                    if (((rb[byteIdx] & 0xFF) >>> 4 != 3) || ((rb[byteIdx] & 0xF) != 0xD))
                    {
                        return false;
                    }
                    // versionIdx is the top 2 bits of the next byte, and chkCode joins that byte's
                    // low 6 bits with the high nibble of the byte after it. For example, 0x3D,
                    // 0x85, 0x30 give versionIdx 2 and chkCode (5 << 4) | 3 = 83.
                    versionIdx = ((rb[byteIdx + 1] & 0xFF) >>> 6) & 3;
                    chkCode = ((rb[byteIdx + 1] & 0x3F) << 4) | ((rb[byteIdx + 2] & 0xFF) >>> 4);
                }
                // A check code of 1022 is accepted without computing anything; for a non-negative
                // sum calcDtCheckSum returns 3 to 1021, so it does not produce 1022 itself.
                if (chkCode == 1022)
                {
                    return true;
                }
                return (chkCode == calcDtCheckSum(versionIdx, seed, text));
            }
            return false;
        }

        /**
         * Starts from the table value for idx & 3 plus seed, masked to 20 bits, then folds in each
         * UTF-8 byte weighted 3 or 5 by bit 1 of its index, adds 11 or 13 by bit 0, and feeds back
         * the running sum shifted right by 5. For example, idx 0, seed 100 and text A give 197 +
         * 100 = 297, then 297 + 9 + 65 * 3 + 11 = 512, and finally 512 % 1019 + 3 = 515.
         */
        public static int calcDtCheckSum(int idx, int seed, String text)
        {
            int chkSum = (sDtWaterMarkCheckSums[idx & 3] + seed) & 0xFFFFF;
            // Null or empty text leaves only the seeded start value.
            if (!TextUtils.isEmpty(text))
            {
                byte[] btB = text.getBytes(StandardCharsets.UTF_8);
                for (int ii = 0; ii < btB.length; ++ii)
                {
                    chkSum += (chkSum >>> 5) + (btB[ii] & 0xFF) * (((ii & 2) == 0) ? 3 : 5) + (((ii & 1) == 0) ? 11 : 13);
                }
            }
            return (chkSum % 1019 + 3);
        }

        /**
         * Any scan type not listed here gives null.
         */
        private BarcodeFormat getBarcodeFormatByScanType(int scanType)
        {
            if (scanType == HmsScan.QRCODE_SCAN_TYPE) return BarcodeFormat.QR_CODE;
            else if (scanType == HmsScan.AZTEC_SCAN_TYPE) return BarcodeFormat.AZTEC;
            else if (scanType == HmsScan.DATAMATRIX_SCAN_TYPE) return BarcodeFormat.DATA_MATRIX;
            else if (scanType == HmsScan.PDF417_SCAN_TYPE) return BarcodeFormat.PDF_417;
            else if (scanType == HmsScan.CODE39_SCAN_TYPE) return BarcodeFormat.CODE_39;
            else if (scanType == HmsScan.CODE93_SCAN_TYPE) return BarcodeFormat.CODE_93;
            else if (scanType == HmsScan.CODE128_SCAN_TYPE) return BarcodeFormat.CODE_128;
            else if (scanType == HmsScan.EAN13_SCAN_TYPE) return BarcodeFormat.EAN_13;
            else if (scanType == HmsScan.EAN8_SCAN_TYPE) return BarcodeFormat.EAN_8;
            else if (scanType == HmsScan.ITF14_SCAN_TYPE) return BarcodeFormat.ITF;
            else if (scanType == HmsScan.UPCCODE_A_SCAN_TYPE) return BarcodeFormat.UPC_A;
            else if (scanType == HmsScan.UPCCODE_E_SCAN_TYPE) return BarcodeFormat.UPC_E;
            else if (scanType == HmsScan.CODABAR_SCAN_TYPE) return BarcodeFormat.CODABAR;

            return null;
        }

        /**
         * QR details collected by prepareOtherInfo; mode is the first data mode nibble from
         * decodeFirstMode, or 0 when none was found.
         */
        public static class QrCodeOtherInfo
        {
            public Version version;

            public ErrorCorrectionLevel ecLevel;

            /**
             * -1 means unknown; prepareOtherInfo leaves it at that value.
             */
            public int mask = -1;

            /**
             * 压缩方案
             */
            public int mode;

            @Override
            public String toString()
            {
                // Formats as (version,ecLevel,mode,mask).
                return new StringBuilder(25).append('(').append(version).append(',').append(ecLevel).append(',').append(mode).append(',').append(mask).append(')').toString();
            }
        }

        /**
         * Only QR results get info: the error correction level comes from ZXing metadata when
         * present, the mode from decodeFirstMode, and the version and level from the raw byte
         * length table. mOther is set only when a version is found, so it stays null for other
         * formats, for missing raw bytes and for unlisted lengths.
         */
        protected void prepareOtherInfo()
        {
            if (mFormat == BarcodeFormat.QR_CODE)
            {
                QrCodeOtherInfo other = new QrCodeOtherInfo();
                if (mResult != null)
                {
                    Map<ResultMetadataType, Object> metadata = mResult.getResultMetadata();
                    // ZXing gives the level as its name ("H"); version and mask are not reported.
                    if ((metadata != null) && metadata.containsKey(ResultMetadataType.ERROR_CORRECTION_LEVEL))
                    {
                        other.ecLevel = ErrorCorrectionLevel.valueOf((String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
                    }
                }
                if (mRawBytes != null)
                {
                    other.mode = decodeFirstMode(mRawBytes);
                    // other was just created, so version is still null here and the length lookup
                    // always runs.
                    if (other.version == null)
                    {
                        // The first letter of the reported level (L, M, Q or H) steers
                        // decodeRawBytes toward that level among entries of equal length; 0 means
                        // no preference.
                        char ecLevel = (other.ecLevel != null) ? other.ecLevel.toString().charAt(0) : 0;
                        RawBytesLengthInfo[] infos = new RawBytesLengthInfo[2];
                        // With two candidates, infos[0] (the earlier table entry) wins, and its
                        // level replaces any reported one. For example, 16 raw bytes with level M
                        // resolve to version 1 M, while with no level or with level L they give
                        // version 2 H.
                        if (decodeRawBytes(mRawBytes.length, ecLevel, infos) > 0)
                        {
                            other.version = Version.getVersionForNumber(infos[0].version);
                            other.ecLevel = ErrorCorrectionLevel.valueOf(String.valueOf(infos[0].ecLevel));
                        }
                    }
                }
                if (other.version != null)
                {
                    mOther = other;
                }
            }
        }

        /**
         * Returns the 4 bits that start at bitOffset, counting from the most significant bit of
         * data[0]. When the nibble lies inside one byte (bitIdx 0 to 4) that byte is shifted right
         * by 4 - bitIdx, so bitOffset 12 reads the low nibble of data[1].
         */
        static byte readBit4(byte[] data, int bitOffset)
        {
            int bitIdx = bitOffset & 7;
            int bits;
            if (bitIdx <= 4)
            {
                bits = data[bitOffset >>> 3] >>> (4 - bitIdx);
            } else
            {
                bits = (data[(bitOffset + 1) >>> 3] >>> (12 - bitIdx)) | (data[bitOffset >>> 3] << (bitIdx - 4));
            }
            // The 0xF mask discards the sign-extended high bits that shifting a negative byte
            // brings in.
            return (byte) (bits & 0xF);
        }

        /**
         * Walks the mode indicators from bit 0 and returns the first data mode (1, 2, 4, 8 or
         * 0xD), skipping structured append, FNC1 and ECI headers. It returns 0 for empty input, a
         * zero terminator, an unknown nibble or running out of bits. Every step advances by a
         * multiple of 4, so readBit4 only ever sees offsets on nibble boundaries.
         */
        static byte decodeFirstMode(byte[] rb)
        {
            if ((rb != null) && (rb.length > 0))
            {
                // The loop needs a whole nibble left; a skip that moves past the end also ends it
                // with 0.
                for (int offset = 0; ((offset + 4) <= rb.length * 8); )
                {
                    byte mode = readBit4(rb, offset);
                    switch (mode)
                    {
                        case 0x01:
                            // NUMERIC
                        case 0x02:
                            // ALPHANUMERIC
                        case 0x04:
                            // BYTE
                        case 0x08:
                            // KANJI
                        case 0x0D:
                            // HANZI
                            return mode;
                        case 0x03:
                            // STRUCTURED APPEND：跳过 16 位附加数据
                            offset += 16;
                            // Adds the 4 bits of the mode indicator itself, after the 16 skipped
                            // data bits.
                            offset += 4;
                            break;
                        case 0x05:
                            // FNC1_FIRST
                        case 0x09:
                            // FNC1_SECOND
                            offset += 4;
                            break;
                        case 0x07:
                            // ECI：跳过 1 ~ 3 字节的 ECI 指示符
                            if ((offset + 12) > rb.length * 8)
                            {
                                return 0;
                            }
                            // Only the first nibble of the designator is needed: a leading bit
                            // pattern of 0, 10 or 110 selects a skip of 8, 16 or 24 bits, and
                            // anything else ends with 0. For example, bytes 0x71, 0x04 read nibble
                            // 1 here, so offset moves 8 + 4 to 12, where the low nibble of the
                            // second byte gives 4, BYTE.
                            byte bits = readBit4(rb, offset + 4);
                            if ((bits & 0x8) == 0)
                            {
                                offset += 8;
                            } else if ((bits & 0xC) == 0x8)
                            {
                                offset += 16;
                            } else if ((bits & 0xE) == 0xC)
                            {
                                offset += 24;
                            } else
                            {
                                return 0;
                            }
                            offset += 4;
                            break;
                        default:
                            return 0;
                    }
                }
            }
            return 0;
        }

        /**
         * Binary-searches the table for an entry whose rbWords equals rawBytes and writes up to
         * two matches into infos, which needs room for two. It returns how many entries it wrote,
         * or 0 when the length is not listed. An ecLevel of 0 means no preferred level, and a
         * lower-case level is upper-cased first.
         */
        static int decodeRawBytes(int rawBytes, char ecLevel, RawBytesLengthInfo[] infos)
        {
            // Built on the first call and reused afterwards; the search relies on rbWords never
            // decreasing along the array.
            if (sRawBytesLengthInfos == null)
            {
                // 按 rbWords 升序排列，供二分查找使用
                sRawBytesLengthInfos = new RawBytesLengthInfo[]{
                        new RawBytesLengthInfo(1, 'H', 9),
                        new RawBytesLengthInfo(1, 'Q', 13),
                        new RawBytesLengthInfo(2, 'H', 16),
                        new RawBytesLengthInfo(1, 'M', 16),
                        new RawBytesLengthInfo(1, 'L', 19),
                        new RawBytesLengthInfo(2, 'Q', 22),
                        new RawBytesLengthInfo(3, 'H', 26),
                        new RawBytesLengthInfo(2, 'M', 28),
                        new RawBytesLengthInfo(3, 'Q', 34),
                        new RawBytesLengthInfo(2, 'L', 34),
                        new RawBytesLengthInfo(4, 'H', 36),
                        new RawBytesLengthInfo(3, 'M', 44),
                        new RawBytesLengthInfo(5, 'H', 46),
                        new RawBytesLengthInfo(4, 'Q', 48),
                        new RawBytesLengthInfo(3, 'L', 55),
                        new RawBytesLengthInfo(6, 'H', 60),
                        new RawBytesLengthInfo(5, 'Q', 62),
                        new RawBytesLengthInfo(4, 'M', 64),
                        new RawBytesLengthInfo(7, 'H', 66),
                        new RawBytesLengthInfo(6, 'Q', 76),
                        new RawBytesLengthInfo(4, 'L', 80),
                        new RawBytesLengthInfo(8, 'H', 86),
                        new RawBytesLengthInfo(5, 'M', 86),
                        new RawBytesLengthInfo(7, 'Q', 88),
                        new RawBytesLengthInfo(9, 'H', 100),
                        new RawBytesLengthInfo(6, 'M', 108),
                        new RawBytesLengthInfo(5, 'L', 108),
                        new RawBytesLengthInfo(8, 'Q', 110),
                        new RawBytesLengthInfo(10, 'H', 122),
                        new RawBytesLengthInfo(7, 'M', 124),
                        new RawBytesLengthInfo(9, 'Q', 132),
                        new RawBytesLengthInfo(6, 'L', 136),
                        new RawBytesLengthInfo(11, 'H', 140),
                        new RawBytesLengthInfo(10, 'Q', 154),
                        new RawBytesLengthInfo(8, 'M', 154),
                        new RawBytesLengthInfo(7, 'L', 156),
                        new RawBytesLengthInfo(12, 'H', 158),
                        new RawBytesLengthInfo(13, 'H', 180),
                        new RawBytesLengthInfo(11, 'Q', 180),
                        new RawBytesLengthInfo(9, 'M', 182),
                        new RawBytesLengthInfo(8, 'L', 194),
                        new RawBytesLengthInfo(14, 'H', 197),
                        new RawBytesLengthInfo(12, 'Q', 206),
                        new RawBytesLengthInfo(10, 'M', 216),
                        new RawBytesLengthInfo(15, 'H', 223),
                        new RawBytesLengthInfo(9, 'L', 232),
                        new RawBytesLengthInfo(13, 'Q', 244),
                        new RawBytesLengthInfo(16, 'H', 253),
                        new RawBytesLengthInfo(11, 'M', 254),
                        new RawBytesLengthInfo(14, 'Q', 261),
                        new RawBytesLengthInfo(10, 'L', 274),
                        new RawBytesLengthInfo(17, 'H', 283),
                        new RawBytesLengthInfo(12, 'M', 290),
                        new RawBytesLengthInfo(15, 'Q', 295),
                        new RawBytesLengthInfo(18, 'H', 313),
                        new RawBytesLengthInfo(11, 'L', 324),
                        new RawBytesLengthInfo(16, 'Q', 325),
                        new RawBytesLengthInfo(13, 'M', 334),
                        new RawBytesLengthInfo(19, 'H', 341),
                        new RawBytesLengthInfo(14, 'M', 365),
                        new RawBytesLengthInfo(17, 'Q', 367),
                        new RawBytesLengthInfo(12, 'L', 370),
                        new RawBytesLengthInfo(20, 'H', 385),
                        new RawBytesLengthInfo(18, 'Q', 397),
                        new RawBytesLengthInfo(21, 'H', 406),
                        new RawBytesLengthInfo(15, 'M', 415),
                        new RawBytesLengthInfo(13, 'L', 428),
                        new RawBytesLengthInfo(22, 'H', 442),
                        new RawBytesLengthInfo(19, 'Q', 445),
                        new RawBytesLengthInfo(16, 'M', 453),
                        new RawBytesLengthInfo(14, 'L', 461),
                        new RawBytesLengthInfo(23, 'H', 464),
                        new RawBytesLengthInfo(20, 'Q', 485),
                        new RawBytesLengthInfo(17, 'M', 507),
                        new RawBytesLengthInfo(21, 'Q', 512),
                        new RawBytesLengthInfo(24, 'H', 514),
                        new RawBytesLengthInfo(15, 'L', 523),
                        new RawBytesLengthInfo(25, 'H', 538),
                        new RawBytesLengthInfo(18, 'M', 563),
                        new RawBytesLengthInfo(22, 'Q', 568),
                        new RawBytesLengthInfo(16, 'L', 589),
                        new RawBytesLengthInfo(26, 'H', 596),
                        new RawBytesLengthInfo(23, 'Q', 614),
                        new RawBytesLengthInfo(19, 'M', 627),
                        new RawBytesLengthInfo(27, 'H', 628),
                        new RawBytesLengthInfo(17, 'L', 647),
                        new RawBytesLengthInfo(28, 'H', 661),
                        new RawBytesLengthInfo(24, 'Q', 664),
                        new RawBytesLengthInfo(20, 'M', 669),
                        new RawBytesLengthInfo(29, 'H', 701),
                        new RawBytesLengthInfo(21, 'M', 714),
                        new RawBytesLengthInfo(25, 'Q', 718),
                        new RawBytesLengthInfo(18, 'L', 721),
                        new RawBytesLengthInfo(30, 'H', 745),
                        new RawBytesLengthInfo(26, 'Q', 754),
                        new RawBytesLengthInfo(22, 'M', 782),
                        new RawBytesLengthInfo(31, 'H', 793),
                        new RawBytesLengthInfo(19, 'L', 795),
                        new RawBytesLengthInfo(27, 'Q', 808),
                        new RawBytesLengthInfo(32, 'H', 845),
                        new RawBytesLengthInfo(23, 'M', 860),
                        new RawBytesLengthInfo(20, 'L', 861),
                        new RawBytesLengthInfo(28, 'Q', 871),
                        new RawBytesLengthInfo(33, 'H', 901),
                        new RawBytesLengthInfo(29, 'Q', 911),
                        new RawBytesLengthInfo(24, 'M', 914),
                        new RawBytesLengthInfo(21, 'L', 932),
                        new RawBytesLengthInfo(34, 'H', 961),
                        new RawBytesLengthInfo(30, 'Q', 985),
                        new RawBytesLengthInfo(35, 'H', 986),
                        new RawBytesLengthInfo(25, 'M', 1000),
                        new RawBytesLengthInfo(22, 'L', 1006),
                        new RawBytesLengthInfo(31, 'Q', 1033),
                        new RawBytesLengthInfo(36, 'H', 1054),
                        new RawBytesLengthInfo(26, 'M', 1062),
                        new RawBytesLengthInfo(23, 'L', 1094),
                        new RawBytesLengthInfo(37, 'H', 1096),
                        new RawBytesLengthInfo(32, 'Q', 1115),
                        new RawBytesLengthInfo(27, 'M', 1128),
                        new RawBytesLengthInfo(38, 'H', 1142),
                        new RawBytesLengthInfo(33, 'Q', 1171),
                        new RawBytesLengthInfo(24, 'L', 1174),
                        new RawBytesLengthInfo(28, 'M', 1193),
                        new RawBytesLengthInfo(39, 'H', 1222),
                        new RawBytesLengthInfo(34, 'Q', 1231),
                        new RawBytesLengthInfo(29, 'M', 1267),
                        new RawBytesLengthInfo(40, 'H', 1276),
                        new RawBytesLengthInfo(25, 'L', 1276),
                        new RawBytesLengthInfo(35, 'Q', 1286),
                        new RawBytesLengthInfo(36, 'Q', 1354),
                        new RawBytesLengthInfo(26, 'L', 1370),
                        new RawBytesLengthInfo(30, 'M', 1373),
                        new RawBytesLengthInfo(37, 'Q', 1426),
                        new RawBytesLengthInfo(31, 'M', 1455),
                        new RawBytesLengthInfo(27, 'L', 1468),
                        new RawBytesLengthInfo(38, 'Q', 1502),
                        new RawBytesLengthInfo(28, 'L', 1531),
                        new RawBytesLengthInfo(32, 'M', 1541),
                        new RawBytesLengthInfo(39, 'Q', 1582),
                        new RawBytesLengthInfo(33, 'M', 1631),
                        new RawBytesLengthInfo(29, 'L', 1631),
                        new RawBytesLengthInfo(40, 'Q', 1666),
                        new RawBytesLengthInfo(34, 'M', 1725),
                        new RawBytesLengthInfo(30, 'L', 1735),
                        new RawBytesLengthInfo(35, 'M', 1812),
                        new RawBytesLengthInfo(31, 'L', 1843),
                        new RawBytesLengthInfo(36, 'M', 1914),
                        new RawBytesLengthInfo(32, 'L', 1955),
                        new RawBytesLengthInfo(37, 'M', 1992),
                        new RawBytesLengthInfo(33, 'L', 2071),
                        new RawBytesLengthInfo(38, 'M', 2102),
                        new RawBytesLengthInfo(34, 'L', 2191),
                        new RawBytesLengthInfo(39, 'M', 2216),
                        new RawBytesLengthInfo(35, 'L', 2306),
                        new RawBytesLengthInfo(40, 'M', 2334),
                        new RawBytesLengthInfo(36, 'L', 2434),
                        new RawBytesLengthInfo(37, 'L', 2566),
                        new RawBytesLengthInfo(38, 'L', 2702),
                        new RawBytesLengthInfo(39, 'L', 2812),
                        new RawBytesLengthInfo(40, 'L', 2956),};
            }

            if (ecLevel != 0)
            {
                ecLevel = Character.toUpperCase(ecLevel);
            }

            int start = 0, end = sRawBytesLengthInfos.length - 1, middle;
            while (start <= end)
            {
                middle = (end - start) / 2 + start;
                if (rawBytes > sRawBytesLengthInfos[middle].rbWords)
                {
                    start = middle + 1;
                } else if (rawBytes < sRawBytesLengthInfos[middle].rbWords)
                {
                    end = middle - 1;
                } else
                {
                    // 相同长度可能对应相邻的多个条目，优先按纠错等级匹配
                    if (ecLevel == sRawBytesLengthInfos[middle].ecLevel)
                    {
                        infos[0] = sRawBytesLengthInfos[middle];
                        return 1;
                    }

                    // Entries of equal length sit next to each other, so only the direct
                    // neighbours are checked for the wanted level.
                    if (ecLevel != 0)
                    {
                        if ((middle > 0) && (rawBytes == sRawBytesLengthInfos[middle - 1].rbWords) && (ecLevel == sRawBytesLengthInfos[middle - 1].ecLevel))
                        {
                            infos[0] = sRawBytesLengthInfos[middle - 1];
                            return 1;
                        }

                        if (((middle + 1) < sRawBytesLengthInfos.length) && (rawBytes == sRawBytesLengthInfos[middle + 1].rbWords) && (ecLevel == sRawBytesLengthInfos[middle + 1].ecLevel))
                        {
                            infos[0] = sRawBytesLengthInfos[middle + 1];
                            return 1;
                        }
                    }

                    // With no level match and a same-length neighbour, both entries are returned
                    // in table order, earlier first, so infos[0] does not depend on where the
                    // search landed.
                    if ((middle > 0) && (rawBytes == sRawBytesLengthInfos[middle - 1].rbWords))
                    {
                        infos[0] = sRawBytesLengthInfos[middle - 1];
                        infos[1] = sRawBytesLengthInfos[middle];
                        return 2;
                    }

                    if (((middle + 1) < sRawBytesLengthInfos.length) && (rawBytes == sRawBytesLengthInfos[middle + 1].rbWords))
                    {
                        infos[0] = sRawBytesLengthInfos[middle];
                        infos[1] = sRawBytesLengthInfos[middle + 1];
                        return 2;
                    }
                    // A length with a single entry is returned even when its level differs from
                    // the one asked for.
                    infos[0] = sRawBytesLengthInfos[middle];
                    return 1;
                }
            }
            // An unlisted length, such as 17, leaves infos untouched.
            return 0;
        }

        /**
         * One row of the length table: the QR version number, the error correction letter and the
         * raw byte count that identifies them.
         */
        static class RawBytesLengthInfo
        {
            public int version;
            public char ecLevel;
            public int rbWords;

            public RawBytesLengthInfo(int v, char ch, int n)
            {
                version = v;
                ecLevel = ch;
                rbWords = n;
            }
        }

        /**
         * Null until the first decodeRawBytes call.
         */
        static RawBytesLengthInfo[] sRawBytesLengthInfos;
    }
}
