/*
 * Opens HuaWeiCaptureActivity to scan, passes display and behaviour options from a Params object
 * as Intent extras named by the constants below, and reports the screen's result to an
 * OnScannerListener. start first finds a CmActivity, either the given context or the top activity,
 * and runs a camera-permission check. startInternal skips that check and builds the Intent
 * directly. Overloads without Params use Params.Default.
 */
package com.syrovia.basescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syrovia.basescanner.android.HuaWeiCaptureActivity;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzPermission;
import com.syrovia.common.DzPermissionUtils;
import com.syrovia.common.DzString;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;

import app.res3.ScanHelper;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;

/**
 * 本地摄像头扫码管理器。
 */
public class DBHuaWeiCameraScanner extends DBScanner {

    /**
     * These are the names of the Intent extras that startInternal sets, one for each Params field
     * it passes on.
     */
    public final static String SCAN_FORMAT = "supportScanType";
    public final static String SCAN_MIDDLE_TITLE_NAME = "scanMiddleTitleName";
    public final static String SCAN_LAYOUT = "scanLayout";
    public final static String SCAN_ENABLE_MANUAL_INPUT = "enableManualInput";
    public final static String SCAN_RESULT_DETAIL_INFO = "scanResultDetailInfo";


    /**
     * 启动扫码器。
     *
     * @param context         调用所在的Activity
     * @param scannerListener 扫码结果监听函数
     */
    @Override
    public void start(Context context, OnScannerListener scannerListener) {
        start(context,Params.Default,scannerListener);
    }

    /**
     * 启动扫码器。
     *
     * @param context         调用所在的Activity
     * @param params          扫码参数
     * @param scannerListener 扫码结果监听函数
     */
    public void start(final Context context, final Params params, final OnScannerListener scannerListener) {
        // Falls back to the application's top activity when the given context is not a CmActivity.
        // If neither is one, the method returns without asking for permission or calling the
        // listener.
        final CmActivity finalActivity;
        if (context instanceof CmActivity) {
            finalActivity = (CmActivity) context;
        } else {
            Activity topActivity = DzApplication.getTopActivity();
            if (topActivity instanceof CmActivity) {
                finalActivity = (CmActivity) topActivity;
            } else {
                finalActivity = null;
            }
        }

        if (finalActivity == null) {
            return;
        }

        DzPermissionUtils.checkCameraPermissionToScan(finalActivity, new DzPermissionUtils.OnCheckPermissionCallback() {
            @Override
            public void onSuccess() {
                // The permission is checked again inside the success callback. If the camera is
                // still not granted, a toast is shown only when a tip text exists, and the
                // listener is not called.
                if(DzPermission.hasCameraPermissions(finalActivity)) {
                    startInternal(finalActivity, params,scannerListener);
                } else {
                    String tip = DzPermission.getCheckNoPermissionTipContent("android.permission.CAMERA");
                    if (!DzString.isEmpty(tip)) {
                        ToastUtils.show(tip);
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                // A failed check shows an alert with the message and a single confirm button, and
                // the listener is not called.
                new AlertView(null, msg, null, null, new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, finalActivity, AlertView.Style.Alert, null).show();
            }
        });

    }

    // 实现具体启动逻辑
    public void startInternal(Context context, OnScannerListener scannerListener) {
        // Goes straight to the screen with default params and no permission check, so callers must
        // already hold the camera permission.
        startInternal(context,Params.Default,scannerListener);
    }

    /**
     * 启动扫码器。
     *
     * @param context         调用所在的Activity
     * @param params          扫码参数
     * @param scannerListener 扫码结果监听函数
     */
    public void startInternal(Context context, final Params params, final OnScannerListener scannerListener) {
        // 启动对应的扫码界面，Activity必须在Application.AndroidManifest中注册
        final Intent attachIntent = new Intent("com.syrovia.scanner.android.SCAN");
        attachIntent.setClass(context, HuaWeiCaptureActivity.class);

        // A null scanType or title is left out, and so is a layout id of zero or less, so the
        // screen finds those extras absent. The manual-input and detail-info values are always
        // sent.
        if (params.scanType != null) {
            attachIntent.putExtra(SCAN_FORMAT, params.scanType);
        }

        if (params.scanMiddleTitleName != null) {
            attachIntent.putExtra(SCAN_MIDDLE_TITLE_NAME, params.scanMiddleTitleName);
        }

        if (params.layoutRes > 0) {
            attachIntent.putExtra(SCAN_LAYOUT, params.layoutRes);
        }

        attachIntent.putExtra(SCAN_ENABLE_MANUAL_INPUT, params.enableManualInput);

        attachIntent.putExtra(SCAN_RESULT_DETAIL_INFO, params.resultDetailInfo);

        // 显示并等待扫码结果
        DzActivity.show(attachIntent, context, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity context, Object result) {
                super.onOk(context, result);
                // A cancel from the screen reaches the listener as onCancel(null).
                // The capture screens return an app.res3.ScanHelper.ScanResult; it is turned into this
                // scanner's ScanResult.
                ScanHelper.ScanResult r = (ScanHelper.ScanResult) result;
                // decodedResult is used when it is present; only when it is null are the text,
                // rawBytes and bitmap fields wrapped.
                scannerListener.onOk(r.decodedResult != null ? new ScanResult(r.decodedResult, r.bitmap) : new ScanResult(r.text, r.rawBytes, r.bitmap));
            }

            @Override
            public void onCancel(Activity context) {
                super.onCancel(context);
                scannerListener.onCancel(null);
            }
        });
    }

}
