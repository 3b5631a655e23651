package com.syrovia.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number comparison (see {@link CompareUtils}), text and rounding.
 */
public class NumberUtils extends CompareUtils {

    public static String toText(int value) {
        return Integer.toString(value);
    }

    // 十进制整数文字，无法识别时为 0
    public static int toInt(String text) {
        // Text that cannot be read as a number gives 0.
        return DzInteger.parse(text, 0);
    }

    // value / unit，四舍五入保留 precision 位小数
    public static double round(double value, double unit, int precision) {
        // BigDecimal.valueOf works from the decimal text, so round(2.675, 1, 2) gives 2.68 where
        // Math.round(267.49…) would give 2.67. A unit of 0 gives Infinity or NaN, which
        // BigDecimal.valueOf rejects with NumberFormatException.
        return BigDecimal.valueOf(value / unit).setScale(precision, RoundingMode.HALF_UP).doubleValue();
    }
}
