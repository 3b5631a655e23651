package com.syrovia.common;

public class DzObjectsUtils {
    /**
     * 比较两个对象是否相等
     *
     * @param obj1 不能是基础类型，基础类型需要先强转
     * @param obj2 同上
     * @return true 如果两个都是 null，或两者相等
     */
    public static <T> boolean equals(T obj1, T obj2) {
        if (obj1 == null) return obj2 == null;
        if (obj2 == null) return false;
        // The reference check skips equals when both arguments are the same object.
        if (obj1 == obj2) return true;
        return obj1.equals(obj2);
    }

    public static String toString(Object obj1) {
        if (obj1 == null) return null;
        return obj1.toString();
    }

    /**
     * 判断两个引用是否指向同一个对象，两个都是 null 时返回 true
     */
    public static <T> boolean sameObject(T obj1, T obj2) {
        if (obj1 == null) return obj2 == null;
        if (obj2 == null) return false;
        // Only reference identity counts, never equals.
        return obj1 == obj2;
    }
}
