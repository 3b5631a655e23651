package com.syrovia.common;

/**
 * Null-safe comparison of objects.
 */
public class ObjectUtils {

    // 两个对象相等（都为 null 也相等）
    public static boolean isEqual(Object a, Object b) {
        // Uses a's equals, so an asymmetric equals makes the result depend on argument order.
        return a == null ? b == null : a.equals(b);
    }

}
