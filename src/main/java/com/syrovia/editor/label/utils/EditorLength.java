/*
 * Stores a length as a FloatConfigValue and formats it for display. formatWithType always starts
 * from a two-decimal string and then trims trailing zeros, leaves it as it is, or appends a
 * millimetre suffix. Static helpers wrap FloatConfigValue's float and double formatting at a fixed
 * precision and build localized range hints. The variants without a unit argument pass a
 * full-width comma plus the mm hint text as the unit.
 */
package com.syrovia.editor.label.utils;

import com.syrovia.common.DzConfig;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.view.ResourceUtils;

import app.res4.StringResourceIds;

/**
 * 用于长度数据存储的数据类，提供按不同规则显示数据的功能。
 *
 */
@SuppressWarnings("serial")
public class EditorLength extends FloatConfigValue {
  /**
   * Built with the no-argument constructor, so it reads the mm string resource when the class
   * loads.
   */
  public static final EditorLength DEFAULT = new EditorLength();

  public static String formatThreeDecimals(float value) {
    return floatToString(value, 3);
  }

  public static boolean equalsThreeDecimals(float f1, float f2) {
    return isEqual(f1, f2, 3);
  }

  public static String rangeHint(int min, int max) {
    return rangeHintWithUnit(min, max, "，" + DzConfig.getString(StringResourceIds.DzLabelEditor_general_hint_mm));
  }

  public static String rangeHintWithUnit(int min, int max, String unitName) {
    return ResourceUtils.formatString(StringResourceIds.DzLabelEditor_length_range_hint, min, max, unitName);
  }

  public static String rangeHintText(String minText, String maxText) {
    return rangeHintTextWithUnit(minText, maxText, "，" + DzConfig.getString(StringResourceIds.DzLabelEditor_general_hint_mm));
  }

  public static String rangeHintTextWithUnit(String minText, String maxText, String unitName) {
    return ResourceUtils.formatString(StringResourceIds.DzLabelEditor_length_range_hint_s, minText, maxText, unitName);
  }

  public static String formatDouble(double value) {
    return doubleToString(value, 2);
  }

  public static String formatTwoDecimals(float value) {
    return floatToString(value, 2);
  }

  public enum ShownType {

    /**
     * Simple：兼容旧数据的显示。<br>
     * 按两位小数格式化后，去除尾端的 0 和 .<br>
     */
    Simple,

    /**
     * Normal：固定两位小数的显示。
     *
     */
    Normal,

    /**
     * Normal_MM：固定两位小数，并附加毫米单位。
     *
     */
    Normal_MM,
  }

  /**
   * Every constructor sets this to a space plus the localized mm string; only the Normal_MM branch
   * of formatWithType reads it.
   */
  public String unitSuffix;

  public EditorLength() {
    unitSuffix = " " + ResourceUtils.getString(StringResourceIds.str_mm);
  }

  public EditorLength(double value) {
    super(value);
    unitSuffix = " " + ResourceUtils.getString(StringResourceIds.str_mm);
  }

  public EditorLength(float value) {
    super(value);
    unitSuffix = " " + ResourceUtils.getString(StringResourceIds.str_mm);
  }

  public EditorLength(FloatConfigValue value) {
    super(value);
    unitSuffix = " " + ResourceUtils.getString(StringResourceIds.str_mm);
  }

  public EditorLength(Object value) {
    super(parse(value));
    unitSuffix = " " + ResourceUtils.getString(StringResourceIds.str_mm);
  }

  @Override
  public int getDigits() {
    // Reports three digits to FloatConfigValue, while formatWithType formats with two.
    return 3;
  }

  /**
   * 将长度格式化为“Simple”版本，仅为兼容现有长度的格式化。<br>
   * <br>
   * Format the length to an "Simple" version, only compatible with the existing length formatting.
   *
   * @return formatted String
   */
  public String toSimpleString() {
    return formatWithType(ShownType.Simple);
  }

  public String toNormalMmString() {
    return formatWithType(ShownType.Normal_MM);
  }

  public String formatWithType(ShownType mode) {
    String str = super.format(2);
    switch (mode) {
      case Simple:
        // Trimming runs only when a dot exists past index 0, so "100" keeps its zeros. "12.50"
        // becomes "12.5", and "3.00" becomes "3" once the dangling dot is also removed.
        if (str.indexOf('.') > 0) {
          while (str.endsWith("0")) {
            str = str.substring(0, str.length() - 1);
          }
          if (str.endsWith(".")) {
            str = str.substring(0, str.length() - 1);
          }
        }
        break;
      case Normal_MM:
        // The suffix already holds the leading space, so the number and the unit are separated by
        // one space.
        str += unitSuffix;
        break;
      case Normal:
      default:
        break;
    }

    return str;
  }
}
