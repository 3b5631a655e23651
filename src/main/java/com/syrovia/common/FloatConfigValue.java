/*
 * Wraps one float and turns loose input (numbers, other wrappers, text) into it, giving null or a
 * default when the input is unusable. equals rounds both sides to getDigits() decimals, so floats
 * that differ below that precision still count as equal. toString formats at the same precision.
 */
package com.syrovia.common;

import java.io.Serializable;
import java.util.Locale;

/**
 * A float value read from configuration or user text, with parsing that tolerates blanks and
 * formatting/comparison at a given number of decimals.
 */
@SuppressWarnings("serial")
public class FloatConfigValue implements Serializable {

    public float value;

    public FloatConfigValue() {
    }

    public FloatConfigValue(float value) {
        this.value = value;
    }

    public FloatConfigValue(double value) {
        this.value = (float) value;
    }

    public FloatConfigValue(FloatConfigValue other) {
        // A null source gives 0.
        this.value = other == null ? 0f : other.value;
    }

    /**
     * 从对象转换：Number、FloatConfigValue 或数字文字（前后空格忽略）；无法转换时返回 null。
     */
    public static FloatConfigValue parse(Object obj) {
        Float f = toFloatObject(obj);
        return f == null ? null : new FloatConfigValue(f);
    }

    protected static Float toFloatObject(Object obj) {
        if (obj == null) return null;
        if (obj instanceof FloatConfigValue) return ((FloatConfigValue) obj).value;
        if (obj instanceof Number) return ((Number) obj).floatValue();
        String text = obj.toString().trim();
        // Blank text counts as missing, not as zero.
        if (text.length() == 0) return null;
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static float parse(Object obj, float defValue) {
        Float f = toFloatObject(obj);
        return f == null ? defValue : f;
    }

    // 长度文字，可带单位（如 "12.5mm"），取前面的数字部分
    public static FloatConfigValue parseLength(String text) {
        if (text == null) return null;
        String s = text.trim();
        int end = 0;
        while (end < s.length() && "+-.0123456789".indexOf(s.charAt(end)) >= 0) end++;
        return parse(s.substring(0, end));
    }


    // 固定 digits 位小数的文字
    public static String doubleToString(double value, int digits) {
        // Locale.US keeps a dot as the decimal mark whatever the device locale; negative digits
        // count as 0.
        return String.format(Locale.US, "%." + Math.max(digits, 0) + "f", value);
    }

    public static String floatToString(float value, int digits) {
        return doubleToString(value, digits);
    }


    // 按 digits 位小数四舍五入后比较
    public static int compare(double a, double b, int digits) {
        // Both sides are scaled and rounded to long; with 2 digits, 1.234 and 1.2349 both become
        // 123 and compare equal.
        double scale = Math.pow(10, digits);
        return Long.compare(Math.round(a * scale), Math.round(b * scale));
    }

    public static boolean isEqual(double a, double b, int digits) {
        return compare(a, b, digits) == 0;
    }

    /**
     * Fixed at two decimals.
     */
    public static boolean equals(double a, double b) { return isEqual(a, b, 2); }

    // 显示时使用的小数位数
    public int getDigits() {
        return 2;
    }

    public String format(int digits) {
        return doubleToString(value, digits);
    }

    @Override
    public String toString() {
        return format(getDigits());
    }

    @Override
    public boolean equals(Object other) {
        Float f = toFloatObject(other);
        // Anything toFloatObject can read is comparable, so a value of 1 equals the text "1.00".
        return f != null && isEqual(value, f, getDigits());
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }
}
