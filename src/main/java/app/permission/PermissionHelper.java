/*
 * Checks and requests Android runtime permissions for a CmActivity and reports the outcome through
 * PermissionCallback or Callback. Each permission request here and in PrinterPermissionHelper ends
 * in requestPermissionsInternal. That method checks every permission, answers at once if all are
 * held, and otherwise asks the activity to request them while an explanation dialog is scheduled
 * after a short delay. The Bluetooth, location and camera entry points go out to
 * PrinterPermissionHelper and come back into requestPermissionsInternal, with small adapters
 * converting between the two callback types. Two parallel static arrays pair each permission with
 * a display label, and two lookup methods give per-permission tip and privacy texts.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.VersionUtils;
import com.syrovia.mvcontroller.dialog.PermissionExplanationDialog;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res5.StringResources;

public abstract class PermissionHelper {

    /**
     * Parallel to permissionLabels: entry i here is shown with label i there, so both arrays must
     * keep the same length and order, because initPermissionMap pairs them by index.
     */
    private static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, //读写存储卡
            Manifest.permission.READ_EXTERNAL_STORAGE, //读写存储卡
            Manifest.permission.BLUETOOTH, //蓝牙
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET, //网络访问
            Manifest.permission.WAKE_LOCK, //屏幕休眠
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE, //网络状态
            Manifest.permission.CALL_PHONE
    };
    /**
     * Resolved through DzConfig once, when the class is initialized, not on each lookup. Several
     * permissions share one label: both storage entries use the external-storage text and both
     * location entries use the location text.
     */
    private static String[] permissionLabels = {
            DzConfig.getString(StringResources.DzCommon_permission_external_storage),
            DzConfig.getString(StringResources.DzCommon_permission_external_storage),
            DzConfig.getString(StringResources.DzCommon_privacy_bluetooth),
            DzConfig.getString(StringResources.DzCommon_privacy_bluetooth),
            DzConfig.getString(StringResources.DzCommon_privacy_location),
            DzConfig.getString(StringResources.DzCommon_privacy_location),
            DzConfig.getString(StringResources.DzCommon_privacy_network),
            DzConfig.getString(StringResources.DzCommon_permission_wake_lock),
            DzConfig.getString(StringResources.DzCommon_privacy_camera),
            DzConfig.getString(StringResources.DzCommon_privacy_microphone),
            DzConfig.getString(StringResources.DzCommon_permission_network_state),
            DzConfig.getString(StringResources.DzCommon_permission_call_phone),
    };
    private static Boolean defaultFlag = true;
    private static Camera camera = null;

    /**
     * Maps a permission name to its label. It is rebuilt by initPermissionMap on every name lookup
     * and every request, and it is a raw type, so values are cast to String when read.
     */
    private static Map permissionMap;


    /**
     * Result listener for the request methods. Every method is empty by default, so a caller
     * overrides only the ones it needs.
     */
    public abstract static class PermissionCallback {
        /**
         * The default forwards to the no-argument onGranted, so a subclass that overrides only
         * onGranted() still hears about success.
         */
        public void onGranted(String[] permissions) {
            onGranted();
        }

        /**
         * index is the position of the first refused permission in the result array, or -1 when
         * the system returned no results or the check or request threw.
         */
        public void onDenied(String[] permissions, int index) {
        }

        // 不需要权限列表的回调形式
        public void onGranted() {
        }

        // 权限被拒绝时的提示文本
        public void onError(String message) {
        }
    }

    /**
     * Result of a check that gives a message on failure (the callback form of
     * {@link PrinterPermissionHelper.PrinterCallback}).
     */
    public abstract static class Callback {
        /**
         * message is the text chosen by PrinterPermissionHelper; it is null when the nearby-device
         * request is skipped below Android 12.
         */
        public void onDenied(String message) {
        }

        public void onGranted() {
        }
    }

    /**
     * Adapts a Callback to the printer callback: failure text goes to onDenied and success goes to
     * onGranted. A null callback makes both no-ops.
     */
    private static PrinterPermissionHelper.PrinterCallback toPrinterCallback(final Callback callback) {
        return new PrinterPermissionHelper.PrinterCallback() {
            @Override
            public void onFailed(String strMessage) {
                if (callback != null) callback.onDenied(strMessage);
            }

            @Override
            public void onSuccess() {
                if (callback != null) callback.onGranted();
            }
        };
    }

    /**
     * Adapts a PermissionCallback: success reports a one-element array holding the given
     * permission, and failure calls onError with the message rather than onDenied. Callers of
     * requestCameraPermission and requestScanPermission therefore learn of a refusal through
     * onError.
     */
    private static PrinterPermissionHelper.PrinterCallback toPrinterCallback(final PermissionCallback callback, final String permission) {
        return new PrinterPermissionHelper.PrinterCallback() {
            @Override
            public void onFailed(String strMessage) {
                if (callback != null) callback.onError(strMessage);
            }

            @Override
            public void onSuccess() {
                if (callback != null) callback.onGranted(new String[]{permission});
            }
        };
    }

    /**
     * Reads the current Bluetooth state only; no permission is requested.
     */
    public static void checkBluetoothEnabled(Callback callback) {
        PrinterPermissionHelper.checkBluetoothEnabled(toPrinterCallback(callback));
    }

    /**
     * Goes through PrinterPermissionHelper, which calls requestPermissionsInternal with BLUETOOTH
     * and BLUETOOTH_ADMIN and turns any refusal into a message for Callback.onDenied.
     */
    public static void checkBluetoothPermission(CmActivity activity, boolean showDialog, Callback callback) {
        PrinterPermissionHelper.requestBluetoothPermission(activity, showDialog, toPrinterCallback(callback));
    }

    /**
     * On devices below Android 12 the printer helper fails at once with a null message, so
     * onDenied receives null.
     */
    public static void checkBluetoothScanPermission(CmActivity activity, boolean showDialog, Callback callback) {
        PrinterPermissionHelper.requestBluetoothScanPermission(activity, showDialog, toPrinterCallback(callback));
    }

    /**
     * Reads whether location services are on; nothing is requested.
     */
    public static void checkLocationEnabled(Context context, Callback callback) {
        PrinterPermissionHelper.checkLocationEnabled(context, toPrinterCallback(callback));
    }

    public static void checkLocationPermission(CmActivity activity, boolean showDialog, Callback callback) {
        PrinterPermissionHelper.requestLocationPermission(activity, showDialog, toPrinterCallback(callback));
    }

    // 拍照用的相机权限
    public static void requestCameraPermission(CmActivity activity, PermissionCallback callback) {
        // Both camera methods request the same CAMERA permission and always show the explanation
        // dialog; they differ only in the refusal message that reaches onError.
        PrinterPermissionHelper.requestOcrCameraPermission(activity, true, toPrinterCallback(callback, Manifest.permission.CAMERA));
    }

    // 扫码用的相机权限
    public static void requestScanPermission(CmActivity activity, PermissionCallback callback) {
        PrinterPermissionHelper.requestScanCameraPermission(activity, true, toPrinterCallback(callback, Manifest.permission.CAMERA));
    }

    /**
     * Same as hasPermissions: null or empty input counts as granted.
     */
    public static boolean isGranted(CmActivity activity, String[] permissions) {
        return hasPermissions(activity, permissions);
    }

    // 权限的显示名称
    public static String getPermissionName(String permission) {
        // The map is rebuilt before the lookup. A permission outside the table, such as
        // BLUETOOTH_SCAN, gives null.
        initPermissionMap();
        return (String) permissionMap.get(permission);
    }

    public static void openSettings(CmActivity activity, CmActivity.OnActivityResultListener listener) {
        openAppSettings(activity, listener);
    }


    /**
     * Single-permission form. When the system returns a refusal for that one permission, onDenied
     * gets index 0.
     */
    public static void requestPermission(
            CmActivity activity,
            String permission,
            boolean showDialog,
            PermissionCallback callback) {
        requestPermissionsInternal(
                activity,
                new String[]{permission},
                null,
                showDialog,
                callback);
    }

    /**
     * Always shows the explanation dialog, and passes null for the tips.
     */
    public static void requestPermissions(
            CmActivity activity,
            String[] permissions,
            PermissionCallback callback) {
        requestPermissionsWithTips(
                activity,
                permissions,
                null,
                callback);
    }


    public static void requestPermissionsWithTips(
            CmActivity activity,
            String[] permissions,
            String[] permissionTips,
            PermissionCallback callback) {
        requestPermissionsInternal(
                activity,
                permissions,
                permissionTips,
                true,
                callback);
    }


    /**
     * Reports synchronously when the list is empty or every permission is already held. Otherwise
     * it reports later, from the activity's result listener, after the system request finishes.
     */
    public static void requestPermissionsInternal(
            CmActivity activity,
            String[] permissions,
            String[] permissionTips,
            boolean showDialog,
            PermissionCallback callback) {

        // A null or empty list counts as success, and the callback receives that same null or
        // empty array.
        if (permissions == null || permissions.length == 0) {
            if (callback != null) {
                callback.onGranted(permissions);
            }
            return;
        }

        initPermissionMap();
        try {
            int i;

            // 检查所有权限是否都已通过，只要有一个没有通过
            for (i = 0; i < permissions.length; ++i) {
                // When PermissionChecker is supported, a permission must pass both it and
                // checkSelfPermission; otherwise checkSelfPermission alone decides. Empty names
                // are skipped in both branches, and the loop stops at the first missing
                // permission, leaving i below the length.
                if (VersionUtils.isPermissionCheckSupported()) {
                    if (StringUtils.isEmpty(permissions[i])) {
                        continue;
                    }
                    // PermissionChecker.checkPermission also consults app-op state for this uid
                    // and package, so a permission that is granted but disabled there fails at
                    // this step.
                    if (PermissionChecker.checkPermission(activity, permissions[i],
                            android.os.Process.myUid(),
                            android.os.Process.myUid(),
                            DzApplication.getAppPackageInfo().packageName) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                }
                if (StringUtils.isEmpty(permissions[i])) {
                    continue;
                }
                if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
            // Example: for [CAMERA, RECORD_AUDIO] with only CAMERA held, the loop stops at i = 1.
            // The whole array, including the already held CAMERA, is then sent to the system
            // request.
            if (i < permissions.length) {
                // A one-element array lets the runnable store the dialog and the result listener
                // read it, since anonymous classes can only capture effectively final locals.
                PermissionExplanationDialog[] dialog = {null};
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The runnable is posted even when showDialog is false, and this check
                        // makes it do nothing in that case.
                        if (!showDialog) {
                            return;
                        }
                        // 显示权限申明对话框
                        dialog[0] = new PermissionExplanationDialog(ResourceUtils.getString(StringResources.DzCommon_permission_tip_title),
                                joinPermissionTips(permissions));
                        dialog[0].show(activity.getSupportFragmentManager(), "PermissionExplanationDialog");
                    }
                };
                // 延时 150 毫秒后，才显示权限申明对话框
                ViewHandlers.getHandler().postDelayed(runnable, 150L);
                // The request is sent right away while the dialog waits 150 ms. A result arriving
                // within that time removes the runnable before the dialog is ever shown.
                activity.requestPermissionsWithCallback(permissions, new CmActivity.OnRequestPermissionsResultListener() {
                    @Override
                    public void onRequestPermissionsResult2(int requestCode, String permissions[], int grantResults[]) {
                        // 权限验证结束，取消延时显示权限申明对话框的任务
                        ViewHandlers.getHandler().removeCallbacks(runnable);
                        // 如果已经在显示权限对话框，则将其关闭
                        if (showDialog && (dialog[0] != null)) {
                            // The dialog exists only if the delayed runnable already ran, so
                            // dismissal happens only in that case.
                            dialog[0].dismiss();
                        }
                        // 回调检查结果函数
                        if (DzArrays.isEmptyInts(grantResults)) {
                            // An empty result array, which Android can deliver when the request is
                            // interrupted, is reported as a refusal with index -1.
                            if (callback != null) {
                                callback.onDenied(permissions, -1);
                            }
                            return;
                        }
                        // The listener's permissions parameter shadows the outer array, so the
                        // callback gets the names the activity reported back. The first refused
                        // entry ends the loop, and if its name is empty the method returns without
                        // calling the callback at all.
                        for (int i = 0; i < grantResults.length; ++i) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                if (!StringUtils.isEmpty(permissions[i]) && callback != null) {
                                    callback.onDenied(permissions, i);
                                }
                                return;
                            }
                        }
                        if (callback != null) {
                            callback.onGranted(permissions);
                        }
                    }
                });
                // Returning here keeps the synchronous onGranted below from firing while the
                // request is still pending.
                return;
            }
            // Reached only when every non-empty permission is already held, in which case no
            // system request or dialog happens.
            if (callback != null) {
                callback.onGranted(permissions);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any throw while checking or starting the request, including one from the callback's
            // own onGranted just above, is reported as onDenied with index -1.
            if (callback != null) {
                callback.onDenied(permissions, -1);
            }
        }
    }

    /**
     * Gives the explanation line for one permission, or an empty string for an empty or unmatched
     * name. Related permissions, such as fine and coarse location, share a single text.
     */
    private static String getPermissionTip(String permission) {
        if (StringUtils.isEmpty(permission)) {
            return "";
        }
        if (StringUtils.equalsNullable(Manifest.permission.CAMERA, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_permission_tip_camera);
        }
        if (StringUtils.equalsNullable(Manifest.permission.RECORD_AUDIO, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_permission_tip_record_audio);
        }
        if (StringUtils.equalsNullable(Manifest.permission.ACCESS_FINE_LOCATION, permission)
                || StringUtils.equalsNullable(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_permission_tip_location);
        }
        if (StringUtils.equalsNullable(Manifest.permission.BLUETOOTH, permission)
                || StringUtils.equalsNullable(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_permission_tip_blutooth);
        }
        if (StringUtils.equalsNullable(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission)
                || StringUtils.equalsNullable(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_permission_tip_read_external_storage);
        }
        if (StringUtils.equalsNullable(Manifest.permission.CALL_PHONE, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_permission_tip_call_phone);
        }
        if (StringUtils.equalsNullable(Manifest.permission.INTERNET, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_message_no_permission_internet);
        }
        if (StringUtils.equalsNullable(Manifest.permission.BLUETOOTH_SCAN, permission)
                || StringUtils.equalsNullable(Manifest.permission.BLUETOOTH_CONNECT, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_permission_tip_bluetooth_scan);
        }
        return "";
    }

    // 返回隐私政策上的文本
    public static String getPrivacyText(String permission) {
        // Returns null, not an empty string, for an empty or unmatched name. Unlike
        // getPermissionTip, it has no INTERNET case.
        if (StringUtils.isEmpty(permission)) {
            return null;
        }
        if (StringUtils.equalsNullable(Manifest.permission.CAMERA, permission)) {
            return DzConfig.getString(StringResources.DzCommon_privacy_camera);
        }
        if (StringUtils.equalsNullable(Manifest.permission.RECORD_AUDIO, permission)) {
            return DzConfig.getString(StringResources.DzCommon_privacy_microphone);
        }
        if (StringUtils.equalsNullable(Manifest.permission.ACCESS_FINE_LOCATION, permission)
                || StringUtils.equalsNullable(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
            return DzConfig.getString(StringResources.DzCommon_privacy_location);
        }
        if (StringUtils.equalsNullable(Manifest.permission.BLUETOOTH, permission)
                || StringUtils.equalsNullable(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
            return DzConfig.getString(StringResources.DzCommon_privacy_bluetooth);
        }
        if (StringUtils.equalsNullable(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission)
                || StringUtils.equalsNullable(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_permission_external_storage);
        }
        if (StringUtils.equalsNullable(Manifest.permission.CALL_PHONE, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_permission_call_phone);
        }
        if (StringUtils.equalsNullable(Manifest.permission.BLUETOOTH_SCAN, permission)
                || StringUtils.equalsNullable(Manifest.permission.BLUETOOTH_CONNECT, permission)) {
            return ResourceUtils.getString(StringResources.DzCommon_permission_nearby_device);
        }
        return null;
    }

    // 合并各权限的提示文本，重复的只保留一条
    private static String joinPermissionTips(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return "";
        }
        // Keeps the first-seen order and drops repeats. Example: [ACCESS_FINE_LOCATION,
        // ACCESS_COARSE_LOCATION, CAMERA] gives the location tip, then the camera tip, on two
        // lines. Unmatched names add a single empty entry.
        List permissionTipList = new ArrayList();
        for (int i = 0; i < permissions.length; ++i) {
            String permissionTip = getPermissionTip(permissions[i]);
            if (!permissionTipList.contains(permissionTip)) {
                permissionTipList.add(permissionTip);
            }
        }
        return TextUtils.join("\n", permissionTipList);
    }

    /**
     * Uses the same per-permission checks as requestPermissionsInternal but never asks. It returns
     * true for null or empty input and false if any check throws.
     */
    public static boolean hasPermissions(CmActivity activity, String[] permissions) {

        if (permissions == null || permissions.length == 0) {
            return true;
        }

        int i;
        int length;
        try {
            for (i = 0; i < permissions.length; ++i) {
                if (VersionUtils.isPermissionCheckSupported()) {
                    if (StringUtils.isEmpty(permissions[i])) {
                        continue;
                    }
                    if (PermissionChecker.checkPermission(activity, permissions[i],
                            android.os.Process.myUid(),
                            android.os.Process.myUid(),
                            DzApplication.getAppPackageInfo().packageName) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                }
                if (StringUtils.isEmpty(permissions[i])) {
                    continue;
                }
                if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
            length = permissions.length;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        // True only when the loop ran past the last entry without a break. For example, a
        // three-entry array with everything held ends with i == 3.
        return (i >= length);
    }

    /**
     * Opens this app's details page in system settings, and the listener is handed to
     * startActivityWithCallback.
     */
    public static void openAppSettings(CmActivity activity, CmActivity.OnActivityResultListener listener) {
        openAppSettingsForPackage(
                activity,
                DzApplication.getApplication().getPackageName(),
                listener);
    }

    public static void openAppSettingsForPackage(CmActivity activity, String strPackageName, CmActivity.OnActivityResultListener listener) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details screen takes a package: URI naming the app to show.
        intent.setData(Uri.fromParts("package", strPackageName, null));
        activity.startActivityWithCallback(intent, listener);
    }

    /**
     * Builds a fresh map from the two parallel arrays. It reads permissionLabels at the same index
     * as permissions, so a shorter label array would throw here.
     */
    private static void initPermissionMap() {
        permissionMap = new HashMap();
        for (int i = 0; i < permissions.length; i++) {
            permissionMap.put(permissions[i], permissionLabels[i]);
        }
    }


}
