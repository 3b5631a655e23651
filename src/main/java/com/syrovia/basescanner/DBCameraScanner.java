/*
 * Configures barcode decoding (formats, ZXing hints, character set) through chained setters, then
 * either opens CaptureActivity after a camera-permission check or decodes a still image directly.
 * start asks for the camera permission, and once it is granted startInternal packs the configured
 * formats, hints and character set into Intent extras and reports the screen's outcome to the
 * OnScannerListener. The decode methods turn a file path, stream or byte range into a Bitmap and
 * hand it, with the same settings, to a DecodeHandler. Setters must run before start or a decode
 * call, because both read the fields at the moment they run.
 */
package com.syrovia.basescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrovia.basescanner.android.CaptureActivity;
import com.syrovia.basescanner.decode.DecodeFormatManager;
import com.syrovia.basescanner.decode.DecodeHandler;
import com.syrovia.common.DzPermission;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;

import app.res3.ScanHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 本地摄像头扫码管理器。
 */
public class DBCameraScanner extends DBScanner {
    /**
     * Each set except COMMON_FORMATS is assigned in the static block to the same set object held
     * by DecodeFormatManager.
     */
    public static final Set<BarcodeFormat> PRODUCT_FORMATS; // 商品条码
    public static final Set<BarcodeFormat> INDUSTRIAL_FORMATS; // 工业条码，有多种
    public static final Set<BarcodeFormat> QR_CODE_FORMATS; // 二维码
    public static final Set<BarcodeFormat> DATA_MATRIX_FORMATS; // 二维码2
    public static final Set<BarcodeFormat> AZTEC_FORMATS; // 二维码3
    public static final Set<BarcodeFormat> PDF417_FORMATS; // PDF417
    public static final Set<BarcodeFormat> COMMON_FORMATS; // 常用格式

    static {
        PRODUCT_FORMATS = DecodeFormatManager.PRODUCT_FORMATS;
        INDUSTRIAL_FORMATS = DecodeFormatManager.INDUSTRIAL_FORMATS;
        QR_CODE_FORMATS = DecodeFormatManager.QR_CODE_FORMATS;
        DATA_MATRIX_FORMATS = DecodeFormatManager.DATA_MATRIX_FORMATS;
        AZTEC_FORMATS = DecodeFormatManager.AZTEC_FORMATS;
        PDF417_FORMATS = DecodeFormatManager.PDF417_FORMATS;

        // COMMON_FORMATS is a new EnumSet built from the QR, product, industrial and PDF417 sets,
        // so Data Matrix and Aztec are left out. Copying first keeps the addAll calls from
        // changing the QR set shared with DecodeFormatManager.
        COMMON_FORMATS = EnumSet.copyOf(QR_CODE_FORMATS);
        COMMON_FORMATS.addAll(PRODUCT_FORMATS);
        COMMON_FORMATS.addAll(INDUSTRIAL_FORMATS);
        COMMON_FORMATS.addAll(PDF417_FORMATS);
    }

    /**
     * 缺省扫描参数
     */
    protected final Map<DecodeHintType, Object> baseHints = new HashMap<>();

    /**
     * 要扫描的条码格式
     */
    protected final Set<BarcodeFormat> decodeFormats = new HashSet<>();

    /**
     * 二维码/条码字符集设置
     */
    protected String characterSet;

    public DBCameraScanner() {
    }

    public DBCameraScanner(Map<DecodeHintType, Object> hints) {
        setDecodeHints(hints);
    }

    public DBCameraScanner(Set<BarcodeFormat> formats) {
        setDecodeFormats(formats);
    }

    /**
     * 设置基本扫码参数
     *
     * @param hints 扫码参数
     * @return 本对象
     */
    public DBCameraScanner setDecodeHints(Map<DecodeHintType, Object> hints) {
        // Replaces rather than merges: existing hints are cleared first, and a null map leaves no
        // hints at all.
        baseHints.clear();
        if (hints != null) {
            for (Map.Entry<DecodeHintType, Object> e : hints.entrySet()) {
                addDecodeHint(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    /**
     * 添加基本扫码参数
     *
     * @param key   参数项
     * @param value 参数值
     * @return 本对象
     */
    public DBCameraScanner addDecodeHint(DecodeHintType key, Object value) {
        // A key already present has its value replaced. A null value is stored as it is, and
        // startInternal later skips it because it is neither Parcelable nor Serializable.
        baseHints.put(key, value);
        return this;
    }

    /**
     * 设置要扫描的条码格式
     *
     * @param formats 条码格式
     * @return 本对象
     */
    public DBCameraScanner setDecodeFormats(Collection<BarcodeFormat> formats) {
        // Clears first, so null or an empty collection leaves no formats, and startInternal then
        // sends no SCAN_FORMATS extra.
        decodeFormats.clear();
        addDecodeFormats(formats);
        return this;
    }

    /**
     * 添加要扫描的条码格式
     *
     * @param formats 条码格式
     * @return 本对象
     */
    public DBCameraScanner addDecodeFormats(Collection<BarcodeFormat> formats) {
        // A null collection is ignored, and duplicate formats collapse in the HashSet.
        if (formats != null)
            for (BarcodeFormat format : formats) {
                addDecodeFormat(format);
            }
        return this;
    }

    /**
     * 添加要扫描的条码格式
     *
     * @param format 条码格式
     * @return 本对象
     */
    public DBCameraScanner addDecodeFormat(BarcodeFormat format) {
        decodeFormats.add(format);
        return this;
    }

    /**
     * 设置二维码/条码字符集
     *
     * @param characterSet 字符集
     * @return 本对象
     */
    public DBCameraScanner setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
        return this;
    }

    /**
     * 启动扫码器。
     *
     * @param context         调用所在的Activity
     * @param scannerListener 扫码结果监听函数
     */
    @Override
    public void start(Context context, OnScannerListener scannerListener) {
        // The context is cast to CmActivity, so callers must pass one. Only the success path is
        // handled here, so this code makes no listener call when the permission is refused.
        DzPermission.checkPermissions((CmActivity) context, permissions, new DzPermission.CheckPermissionListener() {
            @Override
            public void onSuccess(String[] permissions) {
                startInternal(context, scannerListener);
            }
        });
    }

    private static final String[] permissions = {Manifest.permission.CAMERA};

    // 实现具体启动逻辑
    protected void startInternal(Context context, OnScannerListener scannerListener) {
        // 启动对应的扫码界面，Activity必须在Application.AndroidManifest中注册
        final Intent attachIntent = new Intent("com.syrovia.scanner.android.SCAN");
        attachIntent.setClass(context, CaptureActivity.class);

        // Formats are joined with commas in the set's iteration order. For example, {QR_CODE,
        // EAN_13} gives "QR_CODE,EAN_13" or "EAN_13,QR_CODE". With no formats the extra is
        // omitted, not sent empty.
        if (!decodeFormats.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (BarcodeFormat format : decodeFormats) {
                if (stringBuilder.length() > 0) stringBuilder.append(',');
                stringBuilder.append(format);
            }
            attachIntent.putExtra("SCAN_FORMATS", stringBuilder.toString());
        }

        if (!baseHints.isEmpty()) {
            // 传递扫码参数
            for (DecodeHintType key : baseHints.keySet()) {
                // Each hint becomes an extra named by the hint type's string form. Parcelable is
                // tried before Serializable, so a value that is both goes as Parcelable, and a
                // value that is neither, including null, is dropped.
                if (baseHints.get(key) instanceof Parcelable) {
                    attachIntent.putExtra(key.toString(), (Parcelable) baseHints.get(key));
                } else if (baseHints.get(key) instanceof Serializable) {
                    attachIntent.putExtra(key.toString(), (Serializable) baseHints.get(key));
                }
            }
        }

        // The CHARACTER_SET hint, which must be a String, is copied only when no character set was
        // set explicitly, so setCharacterSet wins. The copy stays in the field, so later starts
        // and decodes keep it even after the hints are replaced.
        if (TextUtils.isEmpty(characterSet) && baseHints.containsKey(DecodeHintType.CHARACTER_SET)) {
            characterSet = (String) baseHints.get(DecodeHintType.CHARACTER_SET);
        }

        if (!TextUtils.isEmpty(characterSet)) {
            attachIntent.putExtra("CHARACTER_SET", characterSet);
        }

        // 显示并等待扫码结果
        DzActivity.show(attachIntent, context, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity context, Object result) {
                super.onOk(context, result);
                // The capture screens return an app.res3.ScanHelper.ScanResult; it is turned into this
                // scanner's ScanResult.
                ScanHelper.ScanResult r = (ScanHelper.ScanResult) result;
                // decodedResult is used whenever it is present; only when it is null are the
                // separate text, rawBytes and bitmap fields wrapped.
                scannerListener.onOk(r.decodedResult != null ? new ScanResult(r.decodedResult, r.bitmap) : new ScanResult(r.text, r.rawBytes, r.bitmap));
            }

            @Override
            public void onCancel(Activity context) {
                super.onCancel(context);
                scannerListener.onCancel(null);
            }
        });
    }

    /**
     * 对一张图片进行条码分析。
     *
     * @param bitmap          待分析的条码图
     * @param scannerListener 条码分析结果
     */
    @Override
    public void decodeBitmap(Bitmap bitmap, final OnScannerListener scannerListener) {
        // Without a listener there is nowhere to report a result, so no decoding is done.
        if (scannerListener == null) return;

        final DecodeHandler.DecodeListener listener = new DecodeHandler.DecodeListener() {
            @Override
            public void onComplete(Result rawResult) {
                // A null result means nothing was decoded, and it is reported as a cancel with no
                // error attached.
                if (rawResult == null) {
                    scannerListener.onCancel(null);
                } else {
                    scannerListener.onOk(new ScanResult(rawResult));
                }
            }
        };
        // A new handler is built on each call with the scanner's current formats, hints and
        // character set.
        DecodeHandler handler = new DecodeHandler(listener, decodeFormats, baseHints, characterSet, null);
        handler.decodeBitmap(bitmap);
    }

    /**
     * 对一个图片文件进行条码分析。
     *
     * @param imgPath         将打开的文件路径名
     * @param scannerListener 条码分析结果
     */
    @Override
    public void decodeImage(String imgPath, OnScannerListener scannerListener) {
        // The listener must not be null here because it is called directly; an empty or null path
        // is reported as a cancel with no error.
        if (TextUtils.isEmpty(imgPath)) {
            scannerListener.onCancel(null);
            return;
        }
        try {
            // decodeFile returns null instead of throwing when the file cannot be decoded, and
            // that null is passed on to decodeBitmap. Only thrown exceptions reach onCancel(err).
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            decodeBitmap(bitmap, scannerListener);
        } catch (Exception err) {
            scannerListener.onCancel(err);
        }
    }

    /**
     * 从输入流对图片文件进行条码分析。
     *
     * @param is     图片数据输入流
     * @param scannerListener 条码分析结果
     */
    @Override
    public void decodeStream(InputStream is, OnScannerListener scannerListener) {
        try {
            // Exceptions from reading or decoding are reported through onCancel with the
            // exception, and this method does not close the stream.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            decodeBitmap(bitmap, scannerListener);
        } catch (Exception err) {
            scannerListener.onCancel(err);
        }
    }

    /**
     * 对内存图片数据进行条码分析。
     *
     * @param imageData       图片数据
     * @param scannerListener 条码分析结果
     */
    @Override
    public void decodeByteArray(byte[] imageData, int offset, int length, OnScannerListener scannerListener) {
        try {
            // Only imageData from offset up to offset+length is decoded, so offset 4 and length
            // 100 read bytes 4 through 103. An out-of-range offset or length throws and ends in
            // onCancel(err).
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, offset, length);
            decodeBitmap(bitmap, scannerListener);
        } catch (Exception err) {
            scannerListener.onCancel(err);
        }
    }
}
