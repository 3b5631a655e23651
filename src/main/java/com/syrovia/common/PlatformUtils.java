package com.syrovia.common;

import android.os.Build;
import android.provider.Settings;

/**
 * The platform and name of the device, sent with the account requests: "HOM" for a HarmonyOS
 * device, "HOO" for a ChromeOS device (the kinds of {@link DeviceKind}), "And" otherwise.
 */
public class PlatformUtils {

    public static boolean isHomPlatform() {
        // The HOM platform is the device kind isTypeD reports.
        return DeviceKind.isTypeD();
    }

    public static boolean isHooPlatform() {
        return DeviceKind.isTypeC();
    }

    // 用户在系统设置中给设备起的名称，没有时为空
    public static String getDeviceName() {
        // DEVICE_NAME exists from API level 25; the result is null when no name is set.
        return Settings.Global.getString(DzApplication.getContext().getContentResolver(), Settings.Global.DEVICE_NAME);
    }

    public static String getBrandName() {
        return Build.BRAND;
    }
}
