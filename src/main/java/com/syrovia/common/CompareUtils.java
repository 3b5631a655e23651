/*
 * Total orderings of numbers for comparators.
 */
package com.syrovia.common;

/**
 * Comparison of numbers for sorting.
 */
public class CompareUtils {

    public static int compare(double a, double b) {
        // Unlike <, this treats NaN as greater than every value and -0.0 as less than 0.0, so
        // sorts stay consistent.
        return Double.compare(a, b);
    }

    public static int compareFloat(float a, float b) {
        return Float.compare(a, b);
    }

    public static int compareLong(long a, long b) {
        return Long.compare(a, b);
    }
}
