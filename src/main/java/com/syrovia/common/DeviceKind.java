package com.syrovia.common;

import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Kind of device the app runs on, used as the marker of the device fingerprint
 * ("=D" HarmonyOS device, "=C" ChromeOS device, "=A" other Android device).
 */
public class DeviceKind {

    // HarmonyOS 设备
    public static boolean isTypeD() {
        try {
            // Looked up by reflection; any failure, such as the class being absent, counts as not
            // type D.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildEx.getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(osBrand));
        } catch (Throwable e) {
            return false;
        }
    }

    // ChromeOS 设备（Android 运行环境 ARC）
    public static boolean isTypeC() {
        PackageManager pm = DzApplication.getContext().getPackageManager();
        // Any one of the two ARC features or a device name ending in "_cheets" is enough.
        return pm.hasSystemFeature("org.chromium.arc") || pm.hasSystemFeature("org.chromium.arc.device_management")
                || (Build.DEVICE != null && Build.DEVICE.endsWith("_cheets"));
    }
}
