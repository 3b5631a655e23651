package com.syrovia.common;

import android.os.Build;

/**
 * The phone maker's system, for the vendor-specific permission checks.
 */
public class DzOS {

    // 小米 MIUI 系统
    public static boolean isMiui() {
        // Either the maker or the brand may match; case is ignored.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "redmi".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
