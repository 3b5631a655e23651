/*
 * Opens a camera scan screen and reports its outcome through a ScanCallback. start first finds a
 * CmActivity to work from, then asks for camera permission, and only on success calls
 * launchScanActivity. That method maps ScanConfig fields to intent extras, launches the capture
 * activity explicitly, and turns cancel into onError(null) and OK into onResult.
 */
package app.res3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syrovia.basescanner.android.HuaWeiCaptureActivity;
import com.syrovia.common.DzApplication;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ResourceUtils;

import app.permission.PrinterPermissionHelper;
import app.res.StringResources;

public class ScanLauncher extends ScanHelper {
    /**
     * 启动扫码界面
     *
     * @param context  Activity 上下文
     * @param callback 结果回调
     */
    public void start(Context context, ScanCallback callback) {
        // Uses ScanConfig.DEFAULT for every scan setting.
        start(context, ScanConfig.DEFAULT, callback);
    }

    /**
     * 检查相机权限后启动扫码界面
     *
     * @param context          Activity 上下文
     * @param config           扫码配置
     * @param scanResultCallback 扫码解析回调
     */
    public void start(Context context, ScanConfig config, ScanCallback scanResultCallback) {
        // The passed context is preferred; otherwise the application's top activity is tried. If
        // neither is a CmActivity, the method returns without calling the callback.
        CmActivity activity = null;
        if (context instanceof CmActivity) {
            activity = (CmActivity) context;
        } else {
            Activity topActivity = DzApplication.getTopActivity();
            if (topActivity instanceof CmActivity) {
                activity = (CmActivity) topActivity;
            }
        }

        if (activity == null) {
            return;
        }

        // The anonymous callback needs an effectively final variable, and activity is reassigned
        // above, so it is copied here.
        CmActivity finalActivity = activity;
        PrinterPermissionHelper.requestScanCamera(activity, new PrinterPermissionHelper.PrinterCallback() {
            // Scanning starts only when the camera permission was granted. On denial, only an
            // alert is shown and the callback is never called.
            @Override
            public void onSuccess() {
                launchScanActivity(finalActivity, config, scanResultCallback);
            }

            @Override
            public void onFailed(String strMessage) {
                // 无法获得权限，给出提示
                new AlertView(null,
                        ResourceUtils.getString(StringResources.DzCommon_privacy_not_camera_permission_for_scan_code), null, null,
                        new String[]{ResourceUtils.getString(StringResources.DzCommon_confirm)}, finalActivity, AlertView.Style.Alert, null).show();
            }
        });
    }

    /**
     * 启动扫码界面
     *
     * @param context          Activity 上下文
     * @param config           扫码配置
     * @param scanResultCallback 扫码解析回调
     */
    public void launchScanActivity(Context context, ScanConfig config, ScanCallback scanResultCallback) {
        // setClass fixes the target component, so the action string does not decide which activity
        // opens.
        Intent intent = new Intent("com.syrovia.scanner.android.SCAN");
        intent.setClass(context, HuaWeiCaptureActivity.class);
        // Extras are added only when set: a null types or charset, or a scanType of zero or less,
        // leaves that key out of the intent.
        if (config.types != null) {
            intent.putExtra("supportScanType", config.types);
        }
        if (config.charset != null) {
            intent.putExtra("scanMiddleTitleName", config.charset);
        }
        if (config.scanType > 0) {
            intent.putExtra("scanLayout", config.scanType);
        }
        // These two flags are always sent, even when false.
        intent.putExtra("enableManualInput", config.reportAll);
        intent.putExtra("scanResultDetailInfo", config.multiScan);


        // Calling launchScanActivity directly skips the permission check done in start.
        DzActivity.launchIntent(intent, context, new DzActivity.ActivityCallback() {
            @Override
            public void onCancel(final Activity fromActivity) {
                super.onCancel(fromActivity);
                scanResultCallback.onError(null);
            }

            @Override
            public void onOk(final Activity fromActivity, final Object result) {
                super.onOk(fromActivity, result);
                // The OK result is cast to ScanResult, so any other type throws ClassCastException
                // here.
                scanResultCallback.onResult((ScanResult) result);
            }
        });
    }

}
