package com.syrovia.common;

import java.util.Comparator;

/**
 * 字符串比较器（支持升序和逆序排列）
 */
public class DzStringComparator implements Comparator<String> {

    /**
     * 是否升序排列
     */
    protected final boolean asc;

    /**
     * 构造一个升序排列的字符串比较器
     */
    public DzStringComparator() {
        this(true);
    }

    /**
     * 构造一个字符串比较器
     *
     * @param asc 是否升序排列
     */
    public DzStringComparator(boolean asc) {
        this.asc = asc;
    }

    /**
     * 比较两个字符串
     *
     * @param a 字符串A
     * @param b 字符串B
     * @return 0，A=B；1，A>B；-1，A<B
     */
    @Override
    public int compare(String a, String b) {
        // Null sorts first when ascending and last when descending, and two nulls are equal.
        // Non-null pairs go to DzString.enhanceCompareTo.
        if (a == null) return b == null ? 0 : (asc ? -1 : 1);
        else if (b == null) return asc ? 1 : -1;
        else return DzString.enhanceCompareTo(a, b, asc);
    }
}
