/*
 * Helpers for numeric strings built on BigDecimal. They compare decimal strings with blank and
 * unparseable values ranked, round to a fixed scale with optional repair of malformed input, and
 * format fixed-point text with trailing zeros removed. They also check and format null-defaulted
 * Integers and build spans that resize the fractional part. The roundTo variants go through the
 * two roundToString overloads, which round with HALF_UP and format through toString(double, ...)
 * and trimEnd0; the positive variants then use compareToZero to replace results at or below zero.
 */
package com.syrovia.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.math.BigDecimal;
import java.util.Locale;

public class DzNumber {
    public static final String Zero = "0";
    public static final String DecimalPointStr = ".";
    /**
     * 比较 left 和 right 的大小
     *
     * @param left  左边的数字字符串
     * @param right 右边的数字字符串
     * @return left > right 返回正数；left < right 返回负数；left = right 返回0
     */
    public static int compareTo(String left, String right) {
        return compareTo(left, right, true);
    }

    public static int compareTo(String left, String right, boolean asc) {
        // Blank strings order before any non-blank one when ascending and after it when
        // descending; two blanks are equal.
        if (DzString.isTrimEmpty(left)) return (DzString.isTrimEmpty(right) ? 0 : (asc ? -1 : 1));
        if (DzString.isTrimEmpty(right)) return (asc ? 1 : -1);

        BigDecimal bigDecimalLeft = null;
        BigDecimal bigDecimalRight = null;
        try {
            bigDecimalLeft = new BigDecimal(left);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            bigDecimalRight = new BigDecimal(right);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A parseable value ranks above an unparseable one, e.g. "5" vs "abc" gives 1;
        // BigDecimal.compareTo ignores scale, so "1.0" vs "1" gives 0; only when neither side
        // parses does the text comparison decide.
        int result;
        if (bigDecimalLeft != null) {
            if (bigDecimalRight == null) {
                result = 1;
            } else {
                try {
                    result = bigDecimalLeft.compareTo(bigDecimalRight);
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = 0;
                }
            }
        } else if (bigDecimalRight != null) {
            result = -1;
        } else {
            result = DzString.enhanceCompareTo(left, right);
        }

        // Normalises the result to -1, 0 or 1 and flips the sign for descending order.
        return asc ? Integer.compare(result, 0) : Integer.compare(0, result);
    }

    public static int compareToZero(String left, boolean asc) {
        return compareTo(left, "0", asc);
    }

    public static int compareToZero(String left) {
        return compareToZero(left, true);
    }

    public static String roundToString(String input, int scale, boolean isTrimEnd0, boolean isDirect, boolean isStrict) {
        // A negative scale is clamped to 0, which rounds to whole numbers.
        if(scale < 0) scale = 0;
        if (DzString.isTrimEmpty(input)) {
            // With isDirect a blank input is returned untouched; otherwise it formats as zero,
            // e.g. "0.00" at scale 2, or "0" when trailing zeros are trimmed.
            return isDirect ? input : toString(0, scale, isTrimEnd0);
        }
        if(!isStrict) {
            // 简单处理一下非法格式，比如含有多个小数点的字符串
            if(input.indexOf(DecimalPointStr) == 0) input = '0'+input;
            input = trimStart0(input);
            int dpIndex = input.indexOf(DecimalPointStr);
            int eIndex = input.lastIndexOf(DecimalPointStr);
            while (dpIndex != eIndex && eIndex > 0) {
                input = input.substring(0, eIndex);
                eIndex = input.lastIndexOf(DecimalPointStr);
            }
        }

        try {
            // Dividing by 1 at the given scale with HALF_UP rounds the value, e.g. "2.345" at
            // scale 2 gives 2.35; the result then passes through a double before formatting.
            BigDecimal div = new BigDecimal(input).divide(new BigDecimal("1"), scale, BigDecimal.ROUND_HALF_UP);
            if (div == null) {
                return toString(0, scale, isTrimEnd0);
            }
            return toString(div.doubleValue(), scale, isTrimEnd0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // On a parse failure the lenient mode yields zero, while strict mode returns the input
        // unchanged, e.g. "abc" stays "abc".
        if(!isStrict) return toString(0,scale,isTrimEnd0);
        return input;
    }

    public static String roundToString(String input, int scale, boolean isTrimEnd0, String defaultStr) {
        if(scale < 0) scale = 0;
        if (DzString.isTrimEmpty(input)) {
            return defaultStr;
        }
        // This overload always applies the lenient cleanup, and it returns defaultStr for blank or
        // unparseable input.
        if(input.indexOf(DecimalPointStr) == 0) input = '0'+input;
        input = trimStart0(input);
        int dpIndex = input.indexOf(DecimalPointStr);
        int eIndex = input.lastIndexOf(DecimalPointStr);
        while (dpIndex != eIndex && eIndex > 0) {
            input = input.substring(0, eIndex);
            eIndex = input.lastIndexOf(DecimalPointStr);
        }
        try {
            BigDecimal div = new BigDecimal(input).divide(new BigDecimal("1"), scale, BigDecimal.ROUND_HALF_UP);
            if (div == null) {
                return toString(0, scale, isTrimEnd0);
            }
            return toString(div.doubleValue(), scale, isTrimEnd0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultStr;
    }

    /**
     * 四舍五入+消除尾零
     */
    public static String roundToString(String input) {
        // Strict mode, so malformed text such as "1.2.3" comes back as is.
        return roundToString(input, 2, true, false, true);
    }

    /**
     * 消除非法格式，如含有多个小数点
     * 四舍五入+消除尾零
     */
    public static String roundToValidDecimalString(String input) {
        return roundToString(input, 2, true, false,false);
    }

    public static String roundToValidPositiveDecimalString(String input) {
        String str = roundToString(input, 2, true, false,false);
        // Blank, zero or negative results collapse to "0", e.g. "-3.456" rounds to "-3.46" and
        // then returns "0".
        if(DzString.isTrimEmpty(str) || compareToZero(str) <= 0) {
            return "0";
        }
        return str;
    }

    /**
     * 四舍五入+消除尾零
     */
    public static String roundToValidDecimalString(String input, String defaultStr) {
        return roundToString(input, 2, true,defaultStr);
    }

    public static String roundToValidPositiveDecimalString(String input, String defaultStr) {
        String str = roundToString(input, 2, true,defaultStr);
        if(DzString.isTrimEmpty(str) || compareToZero(str) <= 0) {
            return defaultStr;
        }
        return str;
    }

    public static String toString(double value, int scale, boolean isTrimEnd0) {
        // Formatted in Locale.US, so the decimal separator is always a point.
        String result = String.format(Locale.US, "%."+Math.max(scale, 0)+"f", value);
        // Example: value 3 at scale 2 formats as "3.00", which trimEnd0 reduces to "3".
        return isTrimEnd0 ? trimEnd0(result) : result;
    }

    public static String toString(Integer value, int defaultValue) {
        return toString(value, 1, defaultValue, false);
    }

    public static String toString(Integer value, int minWidth, int defaultValue, boolean isCh) {
        if (null != value) {
            defaultValue = value;
        }
        minWidth = Math.max(minWidth, 1);
        // A width below 1 is raised to 1; the plain path pads on the left with spaces, e.g. value
        // 7 at width 3 gives "  7", while isCh delegates to DzInteger.toString.
        return isCh ? DzInteger.toString(defaultValue, minWidth) : String.format("%" + minWidth + "d", defaultValue);
    }

    /**
     * 如果 value 为 null，则进行默认值处理后进行判断
     */
    public static boolean isReachedMax(Integer value, int defaultValue, int max) {
        return (null != value ? value : defaultValue) >= max;
    }

    /**
     * 如果 value 为 null，则进行默认值处理后进行判断
     */
    public static boolean isReachedMin(Integer value, int defaultValue, int min) {
        return (null != value ? value : defaultValue) <= min;
    }

    /**
     * 如果 value 为 null，则进行默认值处理后进行判断
     */
    public static boolean isUnReachedMax(Integer value, int defaultValue, int max) {
        return (null != value ? value : defaultValue) < max;
    }

    /**
     * 如果 value 为 null，则进行默认值处理后进行判断
     */
    public static boolean isUnReachedMin(Integer value, int defaultValue, int min) {
        return (null != value ? value : defaultValue) > min;
    }


    public static boolean isDecimalNumber(String str) {
        if (DzString.isTrimEmpty(str)) return false;
        try {
            // BigDecimal accepts exponent forms such as "1e3" but rejects surrounding whitespace.
            new BigDecimal(str);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isDouble(String str) {
        try {
            // Double.parseDouble trims whitespace and also accepts forms such as "NaN", "Infinity"
            // or a trailing "d"; a null string throws, which yields false.
            Double.parseDouble(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 去掉多余的0
     */
    public static String trimEnd0(String num) {
        if (num == null) {
            return null;
        }
        // Only strings whose point is past index 0 are trimmed: trailing zeros are dropped, and
        // the point too once it is reached, e.g. "12.500" gives "12.5" and "3.00" gives "3".
        if (num.indexOf(".") > 0) {
            int i = num.length();
            for (i--; i >= 0; i--) {
                char c = num.charAt(i);
                if (c == '.') {
                    i--;
                    break;
                } else if (c != '0') {
                    break;
                } else if (i == 0) {
                    i -= 2;
                }
            }
            return num.substring(0, i + 1);
        }
        return num;
    }

    public static String trimStart0(String num) {
        // Strings under two characters, or with a point at index 0 or 1 such as "0.5", are left as
        // they are.
        if (DzString.length(num) < 2) return num;
        int dpIndex = num.indexOf(DecimalPointStr);
        if (dpIndex >= 0 && dpIndex < 2) return num;
        // Zeros are stripped only up to the last character before the point or the end, so at
        // least one remains: "007" gives "7", "000" gives "0" and "00.5" gives "0.5"; a leading
        // sign stops the stripping.
        int i = (dpIndex > 1 ? dpIndex : num.length()) - 1;
        int index = 0;
        for (; index < i; index++) {
            char c = num.charAt(index);
            if (c != '0') {
                break;
            }
        }
        return (index != 0) ? num.substring(index) : num;
    }
    public static SpannableString getDifferentDecimalTextSizeSpannableString(String srcStr, float size){
        SpannableString spannable = new SpannableString(DzString.noNull(srcStr));

        // The span runs from the point that indexAnyOf finds to the end, and is sized in dp
        // because the second AbsoluteSizeSpan argument is true; text without a point comes back
        // unstyled.
        int i = DzString.indexAnyOf(srcStr, ".");
        if (i < 0) {
            return spannable;
        }
        int textSizePx = Math.round(size);
        spannable.setSpan(
            new AbsoluteSizeSpan(textSizePx, true),
            i,
            DzString.length(srcStr),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static SpannableString roundToDifferentDecimalTextSizeSpannableString(String srcStr, float size){
        // Rounds strictly to two places first, e.g. "3.456" is shown as "3.46" with ".46" resized.
        return getDifferentDecimalTextSizeSpannableString(roundToString(srcStr),size);
    }
    public static int getPercentNum (int current ,int max) {
        int percentNum=0;
        // A current or max of zero or below gives 0; otherwise the float ratio is rounded, e.g. 1
        // of 3 gives 33, and values past max exceed 100, e.g. 3 of 2 gives 150.
        if (current > 0  && max > 0) {
            try {
                percentNum = Math.round(((float)current/(float)max)*100);
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return percentNum;
    }

}
