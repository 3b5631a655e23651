/*
 * Decides whether the current device should be treated as having a notch or cutout, so callers can
 * keep content clear of it. hasNotchScreen ORs a manufacturer system property, reflective vendor
 * queries, a package-manager feature, the platform DisplayCutout, a list of manufacturer and
 * product names accepted outright, and a status bar height of at least 80. Evaluation stops at the
 * first true. The class holds no state, so each call repeats the probes.
 */
package com.syrovia.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;



import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 全面屏屏幕适配，即刘海屏
 */
public class DzScreenAdapter {


    //vivo刘海屏判断标准
    private static final int VIVO_FILLET = 8;
    /**
     * Flag value passed to the reflective feature query in hasNotchAtVivo.
     */
    private static final int VIVO_NOTCH = 32;

    /**
     * 全面屏类型挨个排查
     *
     * @param activity
     * @return
     */
    public static boolean hasNotchScreen(Activity activity) {
        // 如果是全面屏幕，则需要进行处理，防止内容与刘海屏重叠
        if (getInt("ro.miui.notch", activity) == 1
                || hasNotchAtHuawei(activity)
                || hasNotchAtOPPO(activity)
                || hasNotchAtVivo(activity)
                || isAndroidP(activity) != null
                || DzString.equalsIgnoreCase("samsung", Build.MANUFACTURER)
                || DzString.equalsIgnoreCase("Urovo", Build.MANUFACTURER) && DzString.equalsIgnoreCase("DT50", Build.PRODUCT)
                || DzString.equalsIgnoreCase("iData", Build.MANUFACTURER)
                || DzString.equalsIgnoreCase("DeTonger", Build.MANUFACTURER)
                || DzString.equalsIgnoreCase("CHAINWAY", Build.MANUFACTURER)
                || DzString.equalsIgnoreCase("DoubleBird", Build.MANUFACTURER)
                || ScreenUtils.getStatusBarHeight(activity) >= 80) {
            return true;
        } else {
            return false;
        }

    }


    private static DisplayCutout isAndroidP(Activity activity) {
        DisplayCutout cutout = null;
        final View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets and getDisplayCutout exist only from API 28, so older devices always
        // get null. The insets are also null while the decor view is not attached, so calling this
        // before the window is shown reports no cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowInsets insets = decorView.getRootWindowInsets();
            cutout = insets != null ? insets.getDisplayCutout() : null;
        }

        return cutout;
    }

    /**
     * Get value from system
     *
     * @param key      key
     * @param activity activity whose class loader is used
     * @return value from system
     */
    private static int getInt(String key, Activity activity) {
        int value = 0;
        // Returns 0 unless isXiaomi matches, so the reflective lookup runs for that manufacturer
        // only. This comparison is case-sensitive, unlike the name checks in hasNotchScreen.
        if (!isXiaomi()) return 0;
        try {
            Class<?> cls = activity.getClassLoader().loadClass("android.os.SystemProperties");
            // SystemProperties is a hidden platform class, so it is reached by reflection. getInt
            // is static, so the receiver passed to invoke is ignored. 0 is both the property
            // default and the result when a listed exception is caught.
            value = (int) cls.getMethod("getInt", String.class, int.class).invoke(cls, key, 0);
        } catch (ClassNotFoundException | InvocationTargetException | IllegalArgumentException |
                 NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * check if Xiaomi
     *
     * @return true if Xiaomi, else not
     */
    private static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * check if vivo have notch in screen
     *
     * @param context
     * @return
     */
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // On devices without this class, loadClass throws and the empty catch leaves ret
            // false.
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * check if OPPO have notch in screen
     *
     * @param context
     * @return
     */
    private static boolean hasNotchAtOPPO(Context context) {
        // Uses the public PackageManager API with a vendor feature name, so it needs no reflection
        // or exception handling.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * check if huawei have notch in screen
     *
     * @param context
     * @return
     */
    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {

        }
        return ret;
    }
}
