/*
 * Wraps feature-specific checks for Bluetooth, nearby devices, camera, album, storage, location
 * and microphone around PermissionHelper.requestPermissionsInternal and requestPermission. Each
 * request method picks the permission list for the running Android version and turns any refusal
 * into one PrinterCallback.onFailed message tied to that feature, dropping the refused index. The
 * Bluetooth and location state checks read current device settings and call back synchronously
 * without requesting anything. Short forms without showDialog pass true.
 */
package app.permission;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import com.syrovia.common.LocationUtils;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;

import app.res5.StringResources;

// 封装了打印、相机、存储、定位、麦克风等所需的权限检查工具类
public abstract class PrinterPermissionHelper {

    // 检查蓝牙是否已被启用
    public static void checkBluetoothEnabled(PrinterCallback callback) {
        // A null adapter, as on a device with no Bluetooth, is treated the same as Bluetooth being
        // switched off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (callback != null) {
            callback.onFailed(ResourceUtils.getString(StringResources.DzCommon_privacy_not_enable_bluetooth_for_use_printer));
        }
    }


    /**
     * Two-outcome callback: onFailed carries a user-facing message, which may be null, and both
     * methods default to no-ops.
     */
    public abstract static class PrinterCallback {
        public void onFailed(String strMessage) {}

        public void onSuccess() {}
    }

    // 请求蓝牙权限
    public static void requestBluetoothPermission(CmActivity activity, boolean showDialog, PrinterCallback callback) {
        // Both legacy Bluetooth permissions are asked for together, and a refusal of either gives
        // the same message.
        PermissionHelper.requestPermissionsInternal(activity, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, null, showDialog, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied(String[] permissions, int index) {
                super.onDenied(permissions, index);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(StringResources.DzCommon_privacy_not_bluetooth_permission_for_use_priter));
                }
            }

            // Overriding the array form bypasses PermissionCallback's default forwarding to
            // onGranted(), so success is reported exactly here; the request methods below follow
            // the same pattern.
            @Override
            public void onGranted(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    // 请求附近设备（蓝牙扫描、连接）权限，Android 12 以下直接回调失败
    public static void requestBluetoothScanPermission(CmActivity activity, boolean showDialog, PrinterCallback callback) {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31 (Android 12). Below that
        // level the method fails at once with a null message instead of asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }
        PermissionHelper.requestPermissionsInternal(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, null, showDialog, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied(String[] permissions, int index) {
                super.onDenied(permissions, index);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(StringResources.DzCommon_privacy_not_nearby_device_permission_for_use_priter));
                }
            }

            @Override
            public void onGranted(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    // 请求相机拍照的权限
    public static void requestOcrCamera(CmActivity activity, PrinterCallback callback) {
        // Short form that always shows the explanation dialog before the system request.
        requestOcrCameraPermission(activity, true, callback);
    }

    public static void requestOcrCameraPermission(CmActivity activity, boolean showDialog, PrinterCallback callback) {
        // Makes the same CAMERA request as requestScanCameraPermission; only the refusal message
        // differs.
        PermissionHelper.requestPermission(activity, Manifest.permission.CAMERA, showDialog, new PermissionHelper.PermissionCallback() {

            @Override
            public void onDenied(String[] permissions, int index) {
                super.onDenied(permissions, index);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(StringResources.DzCommon_privacy_not_camera_permission_for_ocr));
                }
            }

            @Override
            public void onGranted(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static void requestAlbum(CmActivity activity, PrinterCallback callback) {
        requestAlbumPermission(activity, true, callback);
    }

    public static void requestAlbumPermission(CmActivity activity, boolean showDialog, PrinterCallback callback) {
        // Asks for READ_MEDIA_IMAGES on API 33 and up and for READ_EXTERNAL_STORAGE below that;
        // either way it is a one-permission request.
        PermissionHelper.requestPermission(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE, showDialog, new PermissionHelper.PermissionCallback() {

            @Override
            public void onDenied(String[] permissions, int index) {
                super.onDenied(permissions, index);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(StringResources.DzCommon_privacy_not_album_permission_for_photo));
                }
            }

            @Override
            public void onGranted(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static void requestScanCamera(CmActivity activity, PrinterCallback callback) {
        requestScanCameraPermission(activity, true, callback);
    }

    public static void requestScanCameraPermission(CmActivity activity, boolean showDialog, PrinterCallback callback) {
        PermissionHelper.requestPermission(activity, Manifest.permission.CAMERA, showDialog, new PermissionHelper.PermissionCallback() {

            @Override
            public void onDenied(String[] permissions, int index) {
                super.onDenied(permissions, index);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(StringResources.DzCommon_privacy_not_camera_permission_for_scan_code));
                }
            }

            @Override
            public void onGranted(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });

    }

    // 获取存储权限
    public static void requestStorage(CmActivity activity, PrinterCallback callback) {
    requestStoragePermission(activity, true, callback);
    }


    public static void requestStoragePermission(CmActivity activity, boolean showDialog, PrinterCallback callback) {
        String[] permissions;
        // Uses READ_MEDIA_IMAGES on API 33 and up, but WRITE_EXTERNAL_STORAGE below that, unlike
        // the album request, which uses READ_EXTERNAL_STORAGE there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        PermissionHelper.requestPermissionsInternal(activity, permissions, null, showDialog, new PermissionHelper.PermissionCallback() {

            @Override
            public void onDenied(String[] permissions, int index) {
                super.onDenied(permissions, index);

                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(StringResources.DzCommon_message_no_permission_write_read));
                }
            }

            @Override
            public void onGranted(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }


    public static void checkLocationEnabled(Context context, PrinterCallback callback) {
        // Reads the current location setting through LocationUtils and answers synchronously; no
        // permission is involved.
        if (!LocationUtils.isLocationEnabled(context)) {
            if (callback != null) {
                callback.onFailed(ResourceUtils.getString(StringResources.DzCommon_privacy_not_enable_location_for_search_printer));
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // 获取定位权限
    public static void requestLocationPermission(CmActivity activity, boolean showDialog, PrinterCallback callback) {
        // Fine and coarse location are requested together, and a refusal of either reports the
        // search-printer message.
        PermissionHelper.requestPermissionsInternal(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, null, showDialog, new PermissionHelper.PermissionCallback() {


            @Override
            public void onDenied(String[] permissions, int index) {
                super.onDenied(permissions, index);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(StringResources.DzCommon_privacy_not_location_permission_for_search_printer));
                }
            }

            @Override
            public void onGranted(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }


    public static void requestMicrophone(CmActivity activity, PrinterCallback callback) {
        requestMicrophonePermission(activity, true, callback);
    }

    public static void requestMicrophonePermission(CmActivity activity, boolean showDialog, PrinterCallback callback) {
        // RECORD_AUDIO alone is requested, and a refusal reports the microphone message.
        PermissionHelper.requestPermission(activity, Manifest.permission.RECORD_AUDIO, showDialog, new PermissionHelper.PermissionCallback() {


            @Override
            public void onDenied(String[] permissions, int index) {
                super.onDenied(permissions, index);
                if (callback != null) {
                    callback.onFailed(ResourceUtils.getString(StringResources.DzCommon_privacy_not_microphone_permission_for_asr));
                }
            }

            @Override
            public void onGranted(String[] permissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }


}
