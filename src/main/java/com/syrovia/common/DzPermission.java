/*
 * Checks and requests Android runtime permissions for a CmActivity and reports the outcome through
 * CheckPermissionListener, with an extra camera probe on OPPO and vivo devices. Every
 * checkPermission and checkPermissions overload ends in the five-argument checkPermissions. That
 * method rebuilds the shared permission-to-name map, tests each permission in order, and only when
 * one is missing shows an optional tip view and asks the system. hasPermissions runs the same test
 * synchronously with no request. The camera helpers share the static mCamera: isCameraCanUse and
 * isHasCameraPermission open it through getCamera, and releaseCamera frees it afterwards.
 */
package com.syrovia.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.syrovia.view.CmActivity;
import com.syrovia.view.DzPermissionTipView;
import com.syrovia.view.ResourceUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 检测权限工具类
 */
public abstract class DzPermission {

    /**
     * Stays null until the first checkPermissions call with a non-empty array reaches
     * updatePermissions, so getPermNameFromPermission returns null before then.
     */
    private static Map<String, String> mPermissionMap;

    /**
     * 需要检测的权限集合
     */
    private static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CALL_PHONE,
    };

    /**
     * 权限集合对应的名称，与权限集合顺序一一对应
     */
    private static String[] permissionNames = {
            DzConfig.getString(R.string.DzCommon_permission_external_storage),
            DzConfig.getString(R.string.DzCommon_permission_external_storage),
            DzConfig.getString(R.string.DzCommon_privacy_bluetooth),
            DzConfig.getString(R.string.DzCommon_privacy_bluetooth),
            DzConfig.getString(R.string.DzCommon_privacy_location),
            DzConfig.getString(R.string.DzCommon_privacy_location),
            DzConfig.getString(R.string.DzCommon_privacy_network),
            DzConfig.getString(R.string.DzCommon_permission_wake_lock),
            DzConfig.getString(R.string.DzCommon_privacy_camera),
            DzConfig.getString(R.string.DzCommon_privacy_microphone),
            DzConfig.getString(R.string.DzCommon_permission_network_state),
            DzConfig.getString(R.string.DzCommon_permission_call_phone),
    };

    /**
     * 标识相机是否可用
     */
    private static Boolean mCameraCanUse = true;

    /**
     * 标识相机的实例，防止多次实例化相机
     */
    private static Camera mCamera = null;

    /**
     * Only onSuccess must be implemented; onFailed defaults to doing nothing.
     */
    public static abstract class CheckPermissionListener {
        public abstract void onSuccess(String[] permissions);

        /**
         * The index is the position of the first denied entry in the result arrays, or -1 when no
         * results came back or an exception was caught.
         */
        public void onFailed(String[] permissions, int index) {

        }
    }

    /**
     * 检测单个权限
     */
    public static void checkPermission(final CmActivity activity, final String permission, final int permission_name, final CheckPermissionListener listener) {
        // Wraps the single permission and resource id into one-element arrays, so the int[]
        // overload resolves the id into a string.
        checkPermissions(activity, new String[]{permission}, new int[]{permission_name}, listener);
    }

    /**
     * 检测单个权限
     */
    public static void checkPermission(final CmActivity activity, final String permission, final CheckPermissionListener listener) {
        // The tip view is shown by default.
        checkPermission(activity, permission, true, listener);
    }

    /**
     * 检测单个权限
     */
    public static void checkPermission(final CmActivity activity, final String permission, boolean shownTipView, final CheckPermissionListener listener) {
        // No names are passed, so the tip view is built from the permission strings alone.
        checkPermissions(activity, new String[]{permission}, null, shownTipView, listener);
    }

    /**
     * 检测多个权限
     */
    public static void checkPermissions(final CmActivity activity, final String[] permissions, final String[] permission_names, final CheckPermissionListener listener) {
        checkPermissions(activity, permissions, permission_names, true, listener);
    }

    /**
     * 检测多个权限
     */
    public static void checkPermissions(final CmActivity activity, final String[] permissions, final String[] permission_names, final boolean shownTipView, final CheckPermissionListener listener) {
        // A null or empty array counts as success, and the listener receives that same null or
        // empty array.
        if (permissions == null || permissions.length <= 0) {
            if (listener != null) listener.onSuccess(permissions);
            return;
        }
        // Refreshes mPermissionMap before any check, so getPermNameFromPermission works once a
        // real check has run.
        updatePermissions();

        try {
            // 统计在第一个未授权权限之前已授权的数量
            int count = 0;
            for (final String permission : permissions) {
                // On MIUI a permission must pass both PermissionChecker, which also looks at
                // app-op state for this uid and package, and checkSelfPermission in the branch
                // below; elsewhere only the second test runs. Empty entries skip both tests and
                // count as granted.
                if (DzOS.isMiui() && !DzString.isEmpty(permission) && PermissionChecker.checkPermission(activity, permission, Process.myUid(), Process.myUid(), DzApplication.getAppPackageInfo().packageName) != PackageManager.PERMISSION_GRANTED) {
                    break;
                } else if (!DzString.isEmpty(permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                count++;
            }
            // The loop stops at the first missing permission. With three permissions and the
            // second one denied, count is 1, not 3, so the request below goes ahead for all three.
            if (count == permissions.length) {
                if (listener != null) listener.onSuccess(permissions);
                return;
            }

            // The tip view receives the full array and stays on screen while the system dialog is
            // open.
            final DzPermissionTipView finalPermissionTipView = shownTipView ? new DzPermissionTipView(activity, permissions) : null;
            if (finalPermissionTipView != null) {
                finalPermissionTipView.show();
            }

            // Requests the whole array, including permissions that are already granted.
            activity.requestPermissionsWithCallback(permissions, new CmActivity.OnRequestPermissionsResultListener() {
                @Override
                public void onRequestPermissionsResult2(int what, String[] permissions, int[] grantResults) {
                    // shownTipView being true means the view was created above, so it is dismissed
                    // as soon as results arrive.
                    if (shownTipView) {
                        finalPermissionTipView.dismiss();
                    }
                    // Null or empty results are reported as a failure with index -1.
                    if (!DzArrays.isEmptyInts(grantResults)) {
                        int count = 0;
                        // Stops at the first denied result. For results [GRANTED, DENIED,
                        // GRANTED], onFailed gets index 1 and count ends at 1, so onSuccess is not
                        // called. A denied entry with an empty permission string ends the loop
                        // without any callback.
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                count++;
                            else {
                                if (!DzString.isEmpty(permissions[i])) {
                                    if (listener != null)
                                        listener.onFailed(permissions, i);
                                }
                                break;
                            }
                        }
                        // The permissions here are the callback's own array, which shadows the
                        // outer parameter.
                        if (count == grantResults.length) {
                            if (listener != null)
                                listener.onSuccess(permissions);
                        }
                    } else {
                        if (listener != null) listener.onFailed(permissions, -1);
                    }
                }
            });
        } catch (Throwable e) {
            // Any throwable from the checks, from creating the tip view or from starting the
            // request is reported as a failure with index -1.
            e.printStackTrace();
            if (listener != null) listener.onFailed(permissions, -1);
        }
    }

    /**
     * Runs the same per-permission test as checkPermissions with no dialog and no tip view. It
     * returns true for a null or empty array and false if anything throws.
     */
    public static boolean hasPermissions(final CmActivity activity, final String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            return true;
        }
        try {
            int count = 0;
            for (final String permission : permissions) {
                if (DzOS.isMiui() && !DzString.isEmpty(permission) && PermissionChecker.checkPermission(activity, permission, Process.myUid(), Process.myUid(), DzApplication.getAppPackageInfo().packageName) != PackageManager.PERMISSION_GRANTED) {
                    break;
                } else if (!DzString.isEmpty(permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                count++;
            }
            if (count == permissions.length) return true;

            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检测多个权限
     */
    public static void checkPermissions(final CmActivity activity, final String[] permissions, final int[] permission_name, final CheckPermissionListener listener) {
        // Resolves each resource id through ResourceUtils. The loop runs backwards, but every
        // index is written exactly once, so the order of the result is unchanged.
        if (permission_name != null && permission_name.length > 0) {
            String[] permission_names = new String[permission_name.length];
            for (int i = permission_name.length - 1; i >= 0; i--) {
                permission_names[i] = ResourceUtils.getString(permission_name[i]);
            }
            checkPermissions(activity, permissions, permission_names, listener);
        } else {
            // The cast picks the String[] overload, because a bare null would be ambiguous between
            // the String[] and int[] versions.
            checkPermissions(activity, permissions, (String[]) null, listener);
        }
    }

    /**
     * 检测多个权限
     */
    public static void checkPermissions(final CmActivity activity, final String[] permissions, final CheckPermissionListener listener) {
        // Checks the permissions with no names, going through the same String[] cast as above.
        checkPermissions(activity, permissions, (String[]) null, listener);
    }

    /**
     * Targets the app's own package.
     */
    public static void showApplicationDetailSettings(final CmActivity activity, final CmActivity.OnActivityResultListener listener) {
        showApplicationDetailSettings(activity, DzApplication.getApplication().getPackageName(), listener);
    }

    /**
     * Opens the system app-details settings screen for the package through a "package:" URI. The
     * listener is called when that screen returns to the activity.
     */
    public static void showApplicationDetailSettings(final CmActivity activity, final String packageName, final CmActivity.OnActivityResultListener listener) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        activity.startActivityWithCallback(intent, listener);
    }

    /**
     * 根据权限获取对应的权限名称
     */
    public static String getPermNameFromPermission(String permission) {
        // Only the twelve permissions in the permissions array can be found, so any other
        // permission returns null.
        if (DzString.isEmpty(permission)) return null;
        if (mPermissionMap != null && mPermissionMap.containsKey(permission)) {
            return mPermissionMap.get(permission);
        }
        return null;
    }

    /**
     * 更新权限集合的名称
     */
    private static void updatePermissions() {
        // Builds a new map on each call, pairing entries by index. The two static arrays must keep
        // the same length and order, and some keys share one name, such as the write and read
        // storage permissions.
        mPermissionMap = new HashMap<String, String>();
        for (int i = 0; i < permissions.length; i++) {
            mPermissionMap.put(permissions[i], permissionNames[i]);
        }
    }

    /**
     * OPPO/vivo 相机权限处理
     */
    public static boolean hasCameraPermissions(CmActivity activity) {
        // On OPPO and vivo the camera is opened to probe it, and every path through that branch
        // releases it. All devices then fall through to the normal CAMERA permission check, and an
        // exception during the probe returns false.
        try {
            if (DzOS.isOppo() || DzOS.isVivo()) {
                if (!isCameraCanUse()) {
                    releaseCamera();
                    return false;
                } else if (!isHasCameraPermission()) {
                    releaseCamera();
                    return false;
                }
                releaseCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DzOS.isOppo() || DzOS.isVivo()) {
                releaseCamera();
            }
            return false;
        }
        return DzPermission.hasPermissions(activity, new String[]{Manifest.permission.CAMERA});
    }

    /**
     * 释放相机实例
     */
    public static void releaseCamera() {
        // mCamera is set to null even if release throws, so the next getCamera call opens a fresh
        // instance instead of reusing a broken one.
        try {
            if (mCamera != null) {
                mCamera.release();// 释放资源
            }
            mCamera = null;
        } catch (Exception e) {
            e.printStackTrace();
            mCamera = null;
        }
    }

    /**
     * 判断相机是否可用
     */
    public static boolean isCameraCanUse() {
        // Checks that the camera opens and that reading its parameters and writing them back
        // succeeds. On success mCamera stays open, so the caller must call releaseCamera; on
        // failure it is released here. The result is also stored in mCameraCanUse.
        boolean canUse = true;
        try {
            mCamera = getCamera();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
            releaseCamera();
        }
        mCameraCanUse = canUse;
        return canUse;
    }

    /**
     * 获取相机是否有权限
     */
    public static boolean isHasCameraPermission() {
        // Reads the private mHasPermission field of the camera through reflection, then releases
        // the camera. Any exception, such as a missing field or a failed open, yields true, which
        // leaves the decision to the normal permission check.
        boolean has = true;
        try {
            mCamera = getCamera();
            Field field = mCamera.getClass().getDeclaredField("mHasPermission");
            field.setAccessible(true);
            has = (boolean) field.get(mCamera);
            if (mCamera != null) {
                mCamera.release();// 释放资源
            }
            mCamera = null;
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            has = true;
        }
        return has;
    }

    /**
     * 相机是否可用
     */
    public static Boolean getCameraCanUse() {
        // Returns the last result of isCameraCanUse, or true if it has never run.
        return mCameraCanUse;
    }

    /**
     * 相机实例
     */
    public static Camera getCamera() {
        // Reuses the held instance when there is one; otherwise Camera.open() opens the first
        // back-facing camera. The new instance is not stored here, so callers assign it to mCamera
        // themselves.
        return mCamera == null ? Camera.open() : mCamera;
    }


    /**
     * 获取权限名称
     */
    public static String getPermissionName(String permission) {
        // Uses a fixed chain of comparisons that does not depend on mPermissionMap. It also covers
        // BLUETOOTH_SCAN, BLUETOOTH_CONNECT and READ_MEDIA_IMAGES, written as string literals, and
        // returns null for others such as INTERNET or WAKE_LOCK.
        if (DzString.isEmpty(permission)) return null;
        if (DzString.equals(Manifest.permission.CAMERA, permission)) {
            return DzConfig.getString(R.string.DzCommon_privacy_camera);
        } else if (DzString.equals(Manifest.permission.RECORD_AUDIO, permission)) {
            return DzConfig.getString(R.string.DzCommon_privacy_microphone);
        } else if (DzString.equals(Manifest.permission.ACCESS_FINE_LOCATION, permission) || DzString.equals(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
            return DzConfig.getString(R.string.DzCommon_privacy_location);
        } else if (DzString.equals(Manifest.permission.BLUETOOTH, permission) || DzString.equals(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
            return DzConfig.getString(R.string.DzCommon_privacy_bluetooth);
        } else if (DzString.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission) || DzString.equals(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_external_storage);
        } else if (DzString.equals(Manifest.permission.CALL_PHONE, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_call_phone);
        } else if (DzString.equals("android.permission.BLUETOOTH_SCAN", permission) ||
                DzString.equals("android.permission.BLUETOOTH_CONNECT", permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_nearby_device);
        } else if (DzString.equals("android.permission.READ_MEDIA_IMAGES", permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_read_media_images);
        }
        return null;
    }

    /**
     * Gives the message to show when a permission is missing. INTERNET is covered here but not in
     * getPermissionName, while READ_MEDIA_IMAGES, WAKE_LOCK and ACCESS_NETWORK_STATE return null.
     */
    public static String getCheckNoPermissionTipContent(String permission) {
        if (DzString.isEmpty(permission)) return null;
        if (DzString.equals(Manifest.permission.CAMERA, permission)) {
            return DzConfig.getString(R.string.DzCommon_privacy_not_camera_permission_for_camera);
        } else if (DzString.equals(Manifest.permission.RECORD_AUDIO, permission)) {
            return DzConfig.getString(R.string.DzCommon_privacy_not_microphone_permission_for_asr);
        } else if (DzString.equals(Manifest.permission.ACCESS_FINE_LOCATION, permission) || DzString.equals(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
            return DzConfig.getString(R.string.DzCommon_privacy_not_enable_location_for_local_area_network2);
        } else if (DzString.equals(Manifest.permission.BLUETOOTH, permission) || DzString.equals(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
            return DzConfig.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter);
        } else if (DzString.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission) || DzString.equals(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_message_no_permission_write_read);
        } else if (DzString.equals(Manifest.permission.CALL_PHONE, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_message_no_permission_call_phone);
        } else if (DzString.equals(Manifest.permission.INTERNET, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_message_no_permission_internet);
        } else if (DzString.equals("android.permission.BLUETOOTH_SCAN", permission) ||
                DzString.equals("android.permission.BLUETOOTH_CONNECT", permission)) {
            return ResourceUtils.getString(R.string.DzCommon_privacy_not_nearby_device_permission_for_use_priter);
        }
        return null;
    }

}
