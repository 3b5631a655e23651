package com.syrovia.android.weida;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean LOG_DEBUG = false;
    public static final String APPLICATION_ID = "com.syrovia.android.weida";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 717;
    public static final String VERSION_NAME = "5.6.20251011";
}
