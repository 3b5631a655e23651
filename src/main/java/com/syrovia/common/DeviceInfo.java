package com.syrovia.common;

/**
 * Another name of {@link PlatformUtils}, kept for the callers that use it.
 */
public class DeviceInfo extends PlatformUtils {

    public static boolean isHom() {
        return isHomPlatform();
    }

    public static boolean isHoo() {
        return isHooPlatform();
    }
}
