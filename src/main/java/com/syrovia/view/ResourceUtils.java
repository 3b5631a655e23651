/*
 * Static helpers that read strings, colors, drawables, dimensions, integers and string arrays
 * through the Resources of the context from DzApplication.getContext(). Every read goes through
 * getContext() or getResources(), so that context must be available before any method runs. Many
 * methods are alternate names that forward to a few core readers: getString(int), getString(int,
 * Object...), getText and getStringList.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.syrovia.common.DzApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 读取应用程序资源（字符串、颜色、图片、尺寸、数组）的辅助类，使用应用程序的Context。
 */
public class ResourceUtils {

    protected ResourceUtils() {
    }

    public static Context getContext() {
        return DzApplication.getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static Resources getAppResources() {
        return getResources();
    }

    public static String getString(int resId) {
        // id 0 (unset, e.g. ImageTextView built in code) reads as no text
        return resId == 0 ? "" : getResources().getString(resId);
    }

    /**
     * 以资源字符串为格式串，格式化给定的参数。
     */
    public static String getString(int resId, Object... args) {
        // Formats with the resource as the pattern; unlike getString(int), id 0 gets no special
        // case here and goes straight to Resources.getString.
        return getResources().getString(resId, args);
    }

    /**
     * Integer为字符串资源ID，其它对象取其文字。
     */
    public static String getString(Object value) {
        return getText(value);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getFormatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String resolveString(int resId) {
        return getString(resId);
    }

    /**
     * 资源ID不存在时返回给定的默认值。
     */
    public static String getStringOr(int resId, String defaultValue) {
        // Only a missing resource falls back to the default: id 0 still returns an empty string,
        // because getString(int) handles it before any lookup.
        try {
            return getString(resId);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * 取得显示文字：Integer为字符串资源ID，CharSequence原样返回，其它对象用toString，null返回null。
     */
    public static String getText(Object value) {
        if (value == null) {
            return null;
        }
        // Only a boxed Integer counts as a resource id; a Long or any other number is turned into
        // text with toString.
        if (value instanceof Integer) {
            return getString(((Integer) value).intValue());
        }
        return value.toString();
    }

    public static String rangeHint(int resId, Object min, Object max) {
        return getString(resId, min, max);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    /**
     * 尺寸资源换算为sp值（用于TextView.setTextSize）。
     */
    public static float getDimensionSp(int resId) {
        // Pixels divided by scaledDensity: a 32px dimension with scaledDensity 2.0 gives 16, ready
        // for setTextSize in sp.
        return getDimension(resId) / getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 尺寸资源换算为dp值。
     */
    public static float getDimensionByDip(int resId) {
        // Same idea with density: 48px at density 3.0 gives 16.
        return getDimension(resId) / getResources().getDisplayMetrics().density;
    }

    public static int getInt(int resId) {
        return getResources().getInteger(resId);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    /**
     * 字符串数组资源中从from开始的各项。
     */
    public static List<String> getStringList(int resId, int from) {
        String[] array = getStringArray(resId);
        List<String> list = new ArrayList<>();
        // When from is at or past the end the list stays empty, and a negative from is clamped to
        // 0. With five entries and from 2, the list holds entries 2, 3 and 4.
        if (from < array.length) {
            list.addAll(Arrays.asList(array).subList(Math.max(from, 0), array.length));
        }
        return list;
    }

    public static List<String> getStringArray(int resId, int from) {
        return getStringList(resId, from);
    }

    public static List<String> getArrayValues(int resId, int from) {
        return getStringList(resId, from);
    }
}
