package com.syrovia.common;

import android.os.Build;

/**
 * Android version checks.
 */
public class VersionUtils {

    // Android 6.0 起在运行时申请权限
    public static boolean isPermissionCheckSupported() {
        // This is API 23. On older systems, callers skip runtime requests because permissions are
        // granted at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
