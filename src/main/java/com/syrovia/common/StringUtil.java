package com.syrovia.common;

/**
 * The older name of {@link StringUtils}, kept for the callers that use it.
 */
public class StringUtil extends StringUtils {

    // Unicode 字符个数
    public static int length(CharSequence s) {
        return codePointLength(s);
    }

    public static int codePointAt(CharSequence s, int index) {
        return codePointAtOrZero(s, index);
    }

    public static boolean contentEquals(CharSequence lhs, CharSequence rhs) {
        return equalsNullable(lhs, rhs);
    }
}
