/*
 * Defines a fixed ascending ladder of font sizes in points, from 5.5 to 300, and the snapping
 * between those sizes and millimetre heights. Each FontSize pairs a point size with a display
 * label. The label comes from a string resource outside English when one is given and non-empty,
 * and is otherwise the trimmed number. findIndex binary-searches the table at one-decimal
 * precision. floorFontSize, ceilFontSize and previousFontSize round a size down, up or back to the
 * previous entry, and snapToFontSize converts mm to pt, floors the result and converts it back.
 */
package com.syrovia.editor.label.utils;

import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.view.ResourceUtils;

import java.util.Arrays;
import java.util.Comparator;

import app.res4.StringResourceIds;

/**
 *
 * 控制文字支持的大小
 *
 */
public abstract class FontSizes {
  public static class FontSize {
    public final float size;
    protected final String label;

    /**
     * Formats with one decimal and drops a trailing ".0", so 12.0 shows as "12" while 5.5 stays
     * "5.5".
     */
    protected static String formatLabel(float size) {
      String label = FloatConfigValue.floatToString(size, 1);
      if (label.endsWith(".0")) {
        return label.substring(0, label.length() - 2);
      }
      return label;
    }

    public FontSize(float size, Object labelResId) {
      this.size = size;
      // With the ENGLISH language the resource id is ignored and the numeric label is used.
      switch (DzApplication.getLanguage()) {
        case ENGLISH:
          this.label = formatLabel(size);
          break;
        default:
          // 优先使用资源中的字号名称，没有时显示数值
          String label = ResourceUtils.getString(labelResId);
          this.label = TextUtils.isEmpty(label) ? formatLabel(size) : label;
          break;
      }
    }

    public FontSize(double size, Object labelResId) {
      this((float) size, labelResId);
    }

    public FontSize(float size) {
      this.size = size;
      this.label = formatLabel(size);
    }

    public FontSize(double size) {
      this((float) size);
    }

    public String getLabel() {
      return label;
    }

    public String toMmString() {
      return formatAs(EditorLength.ShownType.Normal_MM);
    }

    public String formatAs(EditorLength.ShownType mode) {
      // Converts the point size to millimetres first, so 12 pt is formatted from about 4.233 mm.
      return new EditorLength(ptToMm(size)).formatWithType(mode);
    }

    @Override
    public String toString() {
      return label;
    }
  }

  public static float mmToPt(float mm) {
    // Uses 72 points per 25.4 mm, so 10 mm gives about 28.35 pt; the result is never below 3 pt.
    return Math.max((float) (72.0f * mm / 25.4), 3);
  }

  public static float ptToMmDouble(double pt) {
    return ptToMm((float) pt);
  }

  public static float ptToMm(float pt) {
    // Inverse of mmToPt without the 3 pt floor: 12 pt gives about 4.233 mm.
    return (float) (25.4 * pt / 72);
  }

  public static boolean isBelowLargest(float pt) {
    // Returns true when pt is below the largest listed size (compared at 1 decimal).
    // ceilFontSize relies on that meaning.
    return FloatConfigValue.compare(pt, fontSizes[fontSizes.length - 1].size, 1) < 0;
  }

  public static boolean isAboveSmallest(float pt) {
    // True when pt is above the first entry at one-decimal precision; otherwise previousFontSize
    // returns the smallest size.
    return FloatConfigValue.compare(pt, fontSizes[0].size, 1) > 0;
  }

  /**
   * Built once at class load. findIndex, the floor, ceil and previous lookups and the bound checks
   * all assume the entries are in ascending order.
   */
  public static final FontSize fontSizes[] = createFontSizes();

  public static FontSize[] createFontSizes() {
    // Returns a new array on each call; entries given a resource id may get a named label, and the
    // rest show their number.
    FontSize[] sizes = {
        new FontSize(5.5, StringResourceIds.DzLabelEditor_font_pound_5_5),
        new FontSize(6.0),
        new FontSize(6.5, StringResourceIds.DzLabelEditor_font_pound_6_5),
        new FontSize(7.0),
        new FontSize(7.5, StringResourceIds.DzLabelEditor_font_pound_7_5),
        new FontSize(8.0),
        new FontSize(8.5),
        new FontSize(9.0, StringResourceIds.DzLabelEditor_font_pound_9_0),
        new FontSize(9.5),
        new FontSize(10.0),
        new FontSize(10.5, StringResourceIds.DzLabelEditor_font_pound_10_5),
        new FontSize(11.0),
        new FontSize(12.0, StringResourceIds.DzLabelEditor_font_pound_12_0),
        new FontSize(13.0),
        new FontSize(14.0, StringResourceIds.DzLabelEditor_font_pound_14_0),
        new FontSize(15.0, StringResourceIds.DzLabelEditor_font_pound_15_0),
        new FontSize(16.0, StringResourceIds.DzLabelEditor_font_pound_16_0),
        new FontSize(17.0),
        new FontSize(18.0, StringResourceIds.DzLabelEditor_font_pound_18_0),
        new FontSize(19.0),
        new FontSize(20.0),
        new FontSize(21.0),
        new FontSize(22.0, StringResourceIds.DzLabelEditor_font_pound_22_0),
        new FontSize(24.0, StringResourceIds.DzLabelEditor_font_pound_24_0),
        new FontSize(26.0, StringResourceIds.DzLabelEditor_font_pound_26_0),
        new FontSize(28.0),
        new FontSize(30.0),
        new FontSize(32.0),
        new FontSize(36.0, StringResourceIds.DzLabelEditor_font_pound_36_0),
        new FontSize(40.0),
        new FontSize(42.0, StringResourceIds.DzLabelEditor_font_pound_42_0),
        new FontSize(44.0),
        new FontSize(48.0),
        new FontSize(50.0),
        new FontSize(52.0),
        new FontSize(54.0, StringResourceIds.DzLabelEditor_font_pound_54_0),
        new FontSize(56.0),
        new FontSize(60.0),
        new FontSize(64.0),
        new FontSize(68.0),
        new FontSize(70.0),
        new FontSize(72.0),
        new FontSize(76.0),
        new FontSize(80.0),
        new FontSize(84.0),
        new FontSize(88.0),
        new FontSize(92.0),
        new FontSize(96.0),
        new FontSize(100.0),
        new FontSize(110.0),
        new FontSize(120.0),
        new FontSize(130.0),
        new FontSize(140.0),
        new FontSize(150.0),
        new FontSize(160.0),
        new FontSize(170.0),
        new FontSize(180.0),
        new FontSize(190.0),
        new FontSize(200.0),
        new FontSize(210.0),
        new FontSize(220.0),
        new FontSize(230.0),
        new FontSize(240.0),
        new FontSize(250.0),
        new FontSize(260.0),
        new FontSize(270.0),
        new FontSize(280.0),
        new FontSize(290.0),
        new FontSize(300.0),
    };
    return sizes;
  }

  /**
   * 在字号列表中二分查找，未找到时返回负的插入点
   */
  public static int findIndex(float size) {
    // The comparator reads only size, so this probe's label is never used; sizes that compare
    // equal at one decimal count as a match.
    FontSize s = new FontSize(size);
    return Arrays.binarySearch(fontSizes, s, new Comparator<FontSize>() {
      @Override
      public int compare(FontSize o1, FontSize o2) {
        return FloatConfigValue.compare(o1.size, o2.size, 1);
      }
    });
  }

  /**
   * 获取字号的显示文本：列表中有此字号时使用列表项的文本，否则格式化数值
   *
   * @param sizeInPt
   * @return 字号的显示文本
   */
  public static String toDisplayString(float sizeInPt) {
    int index = findIndex(sizeInPt);
    if (index >= 0) {
      return fontSizes[index].toString();
    } else {
      return FontSize.formatLabel(sizeInPt);
    }
  }

  /**
   * 将毫米高度 heightMm 吸附到不大于它的字号，并返回对应的毫米值
   *
   */
  public static float snapToFontSize(float heightMm) {
    // For example, 5 mm is about 14.17 pt, which floors to 14.0 and returns about 4.939 mm, so the
    // result is always a listed size in mm.
    return ptToMm(floorFontSize(mmToPt(heightMm)));
  }

  /**
   * 吸附到不大于指定字号的最近字号。<br>
   * 小于最小字号时返回最小字号，不小于最大字号时返回最大字号。
   *
   * @param fontSizePt
   *
   */
  public static float floorFontSize(float fontSizePt) {
    float minFontSize = fontSizes[0].size;
    float maxFontSize = fontSizes[fontSizes.length - 1].size;

    if (fontSizePt < minFontSize) {
      return minFontSize;
    }

    if (fontSizePt >= maxFontSize) {
      return maxFontSize;
    }

    // Walks adjacent pairs and returns the lower size of the pair that brackets the input, so 11.5
    // lies in [11.0, 12.0) and gives 11.0. The final return is reached only when no pair matches,
    // such as for a NaN input.
    for (int i = 0; i < fontSizes.length; i++) {
      if (i < fontSizes.length - 1) {
        float f1 = fontSizes[i].size;
        float f2 = fontSizes[i + 1].size;

        if (fontSizePt >= f1 && fontSizePt < f2) {
          return f1;
        }
      }
    }

    return minFontSize;
  }

  /**
   * 获取大于此 fontSize 的后面一个字号
   *
   * @param fontSize
   */
  public static float ceilFontSize(float fontSize) {
    if (!isBelowLargest(fontSize)) {
      return fontSizes[fontSizes.length - 1].size;
    }

    int i = findIndex(fontSize);
    if (i < 0) {
      // When the size is absent, binarySearch returns -(insertion point) - 1. For 11.5 that is
      // -13, so i becomes 12 and 12.0 is returned; an exact 11.0 at index 11 also steps to 12.
      i = i * -1 - 1;
    } else {
      i += 1;
    }
    // Clamps to the last entry if the step runs past it.
    i = i >= fontSizes.length ? fontSizes.length - 1 : i;
    return fontSizes[i].size;
  }

  /**
   * 获取小于此 fontSize 的前面一个字号
   *
   * @param fontSize
   */
  public static float previousFontSize(float fontSize) {
    if (!isAboveSmallest(fontSize)) {
      return fontSizes[0].size;
    }
    int i = findIndex(fontSize);
    if (i < 0) {
      // For an absent size this takes the entry before the insertion point: 11.5 gives -13, so i
      // becomes 11 and 11.0 is returned. An exact 11.0 steps back to 10.5.
      i = i * -1 - 2;
    } else {
      i -= 1;
    }
    // Clamps to the first entry so the lookup never uses a negative index.
    i = i < 0 ? 0 : i;
    return fontSizes[i].size;
  }
}
