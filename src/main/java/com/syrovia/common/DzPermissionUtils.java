/*
 * Gates printer connections, code scanning, camera, microphone and image access behind Android
 * runtime permission checks, and checks whether Bluetooth, Wi‑Fi and location are switched on.
 * Each permission method builds an array of manifest permissions and hands it to DzPermission with
 * an anonymous listener. That listener turns the outcome into an OnCheckPermissionCallback call: a
 * bare onSuccess, or onFailed with a localized message naming the purpose. The function checks
 * need no activity; they read the adapter, Wi‑Fi or location state and call back before returning.
 * Every two-argument overload passes isSuccessToSurface as true, and a null callback is accepted
 * everywhere.
 */
package com.syrovia.common;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;

/**
 * 如果需要 求权限， 须要清单文件 配置权限， <br>
 * 例如：扫描二维码，使用相机权限
 * <uses-permission android:name="android.permission.CAMERA"/>
 */
public class DzPermissionUtils {
    
    /**
     * Result sink for every check here. Both methods have empty bodies, so a caller overrides only
     * the outcome it cares about. The failure message can be null, as in the pre-Android-12 path
     * of the nearby-device check.
     */
    public static abstract class OnCheckPermissionCallback {

        public void onSuccess() {
        
        }
    
        public void onFailed(String failMsg) {
        
        }
    }
    
    /**
     * 检查连接蓝牙打印机使用附近设备权限（安卓12及以上）
     *
     * @param activity
     */
    public static void checkBluetoothPermissionToBTPrinterToAndroid12ToScan(CmActivity activity,
                                                                            final OnCheckPermissionCallback callback) {
        // Same check with isSuccessToSurface forced to true.
        checkBluetoothPermissionToBTPrinterToAndroid12ToScan(activity, true, callback);
    }
    
    public static void checkBluetoothPermissionToBTPrinterToAndroid12ToScan(CmActivity activity, boolean isSuccessToSurface,
                                                                            final OnCheckPermissionCallback callback) {
        // S is API 31. A caller must check for a null failure message to tell this early exit
        // apart from a real denial, which carries the nearby-device message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {// 小于安卓12时不检查，直接以空消息回调失败
            if (callback != null) callback.onFailed(null);
            return;
        }
        // SCAN and CONNECT are the runtime Bluetooth permissions added in API 31. Both are
        // requested together, and DzPermission reports onSuccess with the full array.
        String[] permissions = new String[] {
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        };
        // The null argument and isSuccessToSurface go to DzPermission unchanged. This method adds
        // only the permission list and the message mapping.
        DzPermission.checkPermissions(activity, permissions, null, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if (callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                // The base listener's failure handling runs first, and the caller's callback is
                // invoked after it. Dropping this call would skip whatever DzPermission does by
                // default on denial.
                super.onFailed(deniedPermissions, failedType);
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_nearby_device_permission_for_use_priter));
            }
        });
    }
    
    
    public static void checkBluetoothPermissionToBTPrinter(CmActivity activity, final OnCheckPermissionCallback callback) {
        checkBluetoothPermissionToBTPrinter(activity, true, callback);
    }
    
    public static void checkBluetoothPermissionToBTPrinter(CmActivity activity, boolean isSuccessToSurface,
                                                            final OnCheckPermissionCallback callback) {
        // Unlike the Android‑12 variant, this method has no API-level guard, so these legacy
        // Bluetooth permissions are checked on every version.
        String[] permissions = new String[] {
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN
        };
        DzPermission.checkPermissions(activity, permissions, null, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if (callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                super.onFailed(deniedPermissions, failedType);
                // Only the denial path builds a message; the denied permission list and failedType
                // are not passed on to the caller.
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter));
            }
        });
    }
    
    /**
     * Synchronous and activity-free. It checks only whether Bluetooth is present and on, not
     * whether permissions are granted, so callers usually pair it with one of the permission
     * checks above.
     */
    public static void checkBluetoothFunctionToBTPrinter(final OnCheckPermissionCallback callback) {
        // 蓝牙适配器
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; short-circuiting reports it the same
        // as Bluetooth switched off and avoids calling isEnabled on null.
        boolean checkFunction = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        
        if (!checkFunction) {
            if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_bluetooth_for_use_printer));
        } else {
            if (callback != null) callback.onSuccess();
        }
    }
    
    
    /**
     * 检查连接WIFI打印机使用定位权限
     *
     * @param activity
     */
    public static void checkLocationPermissionToWiFIPrinter(CmActivity activity, final OnCheckPermissionCallback callback) {
        checkLocationPermissionToWiFIPrinter(activity, true, callback);
    }
    
    public static void checkLocationPermissionToWiFIPrinter(CmActivity activity, boolean isSuccessToSurface,
                                                            final OnCheckPermissionCallback callback) {
        // Fine and coarse location are requested as one group. Failure is reported once with a
        // local-network message, whichever of the two was denied.
        String[] permissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        };
        DzPermission.checkPermissions(activity, permissions, null, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if (callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                super.onFailed(deniedPermissions, failedType);
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_local_area_network));
            }
        });
    }
    
    /**
     * 检查定位功能是否开启（连接WIFI打印机）
     *
     * @param context 上下文
     */
    public static void checkLocationFunctionToWIFIPrinter(final Context context, final OnCheckPermissionCallback callback) {
        // The on/off decision comes entirely from DzLocation.isOpen. This method only maps false
        // to the Wi‑Fi-printer message and true to onSuccess.
        boolean checkFunction = DzLocation.isOpen(context);
        
        if (!checkFunction) {
            if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_local_area_network2));
        } else {
            if (callback != null) callback.onSuccess();
        }
    }
    
    
    /**
     * 检查定位使用定位权限
     *
     * @param activity
     */
    public static void checkLocationPermissionToLocate(CmActivity activity, final OnCheckPermissionCallback callback) {
        checkLocationPermissionToLocate(activity, true, callback);
    }
    
    public static void checkLocationPermissionToLocate(CmActivity activity, boolean isSuccessToSurface,
                                                       final OnCheckPermissionCallback callback) {
        // Same permission pair as the Wi‑Fi-printer and Bluetooth-printer checks. Only the failure
        // text differs, so callers pick the overload by the message they want shown.
        String[] permissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        };
        DzPermission.checkPermissions(activity, permissions, null, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if (callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                super.onFailed(deniedPermissions, failedType);
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_location));
            }
        });
    }
    
    /**
     * 检查定位功能是否开启（定位）
     *
     * @param context 上下文
     */
    public static void checkLocationFunctionToLocate(final Context context, final OnCheckPermissionCallback callback) {
        // Identical test to checkLocationFunctionToWIFIPrinter; only the failure message string
        // differs.
        boolean checkFunction = DzLocation.isOpen(context);
        
        if (!checkFunction) {
            if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_location));
        } else {
            if (callback != null) callback.onSuccess();
        }
    }
    
    /**
     * 检查连接蓝牙打印机使用定位权限
     *
     * @param activity
     */
    public static void checkLocationPermissionToBTPrinter(CmActivity activity, final OnCheckPermissionCallback callback) {
        checkLocationPermissionToBTPrinter(activity, true, callback);
    }
    
    public static void checkLocationPermissionToBTPrinter(CmActivity activity, boolean isSuccessToSurface,
                                                          final OnCheckPermissionCallback callback) {
        // Same location pair again. Here a denial is reported with the message for searching
        // printers.
        String[] permissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        };
        DzPermission.checkPermissions(activity, permissions, null, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if (callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                super.onFailed(deniedPermissions, failedType);
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_location_permission_for_search_printer));
            }
        });
    }
    
    
    /**
     * 检查定位功能是否开启（搜索蓝牙打印机）
     *
     * @param context 上下文
     */
    public static void checkLocationFunctionToBTPrinter(final Context context, final OnCheckPermissionCallback callback) {
        // Location-switch check for Bluetooth printer search. It differs from the other two
        // location-function checks only in the message resource.
        boolean checkFunction = DzLocation.isOpen(context);
        
        if (!checkFunction) {
            if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_enable_location_for_search_printer));
        } else {
            if (callback != null) callback.onSuccess();
        }
    }
    
    
    /**
     * 检查WIFI功能
     *
     * @param context 上下文
     */
    public static void checkWIFIFunctionToWIFIPrinter(Context context, final OnCheckPermissionCallback callback) {
        // The service is fetched from the application context rather than the passed one, so the
        // WifiManager does not hold a reference to an activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null manager is treated as Wi‑Fi off, so on a device without Wi‑Fi this reports
        // failure and never throws.
        boolean checkFunction = wifiManager != null && wifiManager.isWifiEnabled();
        
        if (!checkFunction) {
            if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_local_area_network_for_local_area_network));
        } else {
            if (callback != null) callback.onSuccess();
        }
    }
    
    
    /**
     * 检查扫描二维码使用拍照权限
     *
     * @param activity
     */
    public static void checkCameraPermissionToScan(CmActivity activity, final OnCheckPermissionCallback callback) {
        checkCameraPermissionToScan(activity, true, callback);
    }
    
    public static void checkCameraPermissionToScan(CmActivity activity, boolean isSuccessToSurface, final
                                                    OnCheckPermissionCallback callback) {
        // The single-permission form of DzPermission, so fullPermissions in onSuccess holds just
        // CAMERA. The other three CAMERA checks below differ from this one only in their failure
        // message.
        DzPermission.checkPermission(activity, Manifest.permission.CAMERA, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if(callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                super.onFailed(deniedPermissions, failedType);
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_camera_permission_for_scan_code));
            }
        });
    }
    
    
    /**
     * 检查相机使用拍照权限
     *
     * @param activity
     */
    public static void checkCameraPermissionToUseCamera(CmActivity activity, final OnCheckPermissionCallback callback) {
        checkCameraPermissionToUseCamera(activity, true, callback);
    }
    
    public static void checkCameraPermissionToUseCamera(CmActivity activity, boolean isSuccessToSurface, final
                                                    OnCheckPermissionCallback callback) {
        // Same CAMERA request as the scan check, reported with the camera-use message.
        DzPermission.checkPermission(activity, Manifest.permission.CAMERA, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if(callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                super.onFailed(deniedPermissions, failedType);
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_camera_permission_for_camera));
            }
        });
    }
    
    
    /**
     * 检查识别文字使用拍照权限
     *
     * @param activity
     */
    public static void checkCameraPermissionToOCR(CmActivity activity, final OnCheckPermissionCallback callback) {
        checkCameraPermissionToOCR(activity, true, callback);
    }
    
    public static void checkCameraPermissionToOCR(CmActivity activity, boolean isSuccessToSurface, final
                                                    OnCheckPermissionCallback callback) {
        // Same CAMERA request, reported with the OCR message.
        DzPermission.checkPermission(activity, Manifest.permission.CAMERA, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if(callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                super.onFailed(deniedPermissions, failedType);
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_camera_permission_for_ocr));
            }
        });
    }
    
    
    /**
     * 检查拍照使用相机权限
     *
     * @param activity
     */
    public static void checkCameraPermissionToPhoto(CmActivity activity, final OnCheckPermissionCallback callback) {
        checkCameraPermissionToPhoto(activity, true, callback);
    }
    
    public static void checkCameraPermissionToPhoto(CmActivity activity, boolean isSuccessToSurface, final
                                                        OnCheckPermissionCallback callback) {
        // Same CAMERA request; the failure text comes from the album resource.
        DzPermission.checkPermission(activity, Manifest.permission.CAMERA, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if(callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                super.onFailed(deniedPermissions, failedType);
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_album_permission_for_photo));
            }
        });
    }
    
    
    /**
     * 检查语音识别使用麦克风权限
     *
     * @param activity
     */
    public static void checkMicrophonePermissionToASR(CmActivity activity, final OnCheckPermissionCallback callback) {
        checkMicrophonePermissionToASR(activity, true, callback);
    }
    
    public static void checkMicrophonePermissionToASR(CmActivity activity, boolean isSuccessToSurface, final
                                                        OnCheckPermissionCallback callback) {
        // RECORD_AUDIO is the only permission requested. A denial reports the speech-recognition
        // message.
        DzPermission.checkPermission(activity, Manifest.permission.RECORD_AUDIO, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if(callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                super.onFailed(deniedPermissions, failedType);
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_privacy_not_microphone_permission_for_asr));
            }
        });
    }
    
    
    /**
     * 检查扫描使用存储（图片）读写权限
     *
     * @param activity
     */
    public static void checkExternalStoragePermissionToScan(CmActivity activity, final OnCheckPermissionCallback callback) {
        checkExternalStoragePermissionToScan(activity, true, callback);
    }
    
    public static void checkExternalStoragePermissionToScan(CmActivity activity, boolean isSuccessToSurface,
                                                            final OnCheckPermissionCallback callback) {
        String[] permissss;
        // TIRAMISU is API 33, where READ_MEDIA_IMAGES replaces the broad storage permissions. On
        // an API 33 device the array has one entry; on API 30 it has two, read and write external
        // storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissss = new String[] {
                    Manifest.permission.READ_MEDIA_IMAGES

            };
        } else {
            permissss = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE

            };
        }
        // Both branches feed the same listener, so the failure message is the same read/write
        // storage text on every API level.
        DzPermission.checkPermissions(activity, permissss, null, isSuccessToSurface, new DzPermission.CheckPermissionListener() {
            
            @Override
            public void onSuccess(String[] fullPermissions) {
                if (callback != null) callback.onSuccess();
            }
    
            @Override
            public void onFailed(String[] deniedPermissions, int failedType) {
                super.onFailed(deniedPermissions, failedType);
                if (callback != null) callback.onFailed(ResourceUtils.getString(R.string.DzCommon_message_no_permission_write_read));
            }
        });
    }
    
}
