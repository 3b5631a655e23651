/*
 * Orders Integer values ascending or descending. Null sorts before every number when ascending and
 * after every number when descending, and two nulls compare equal.
 */
package com.syrovia.common;

import java.util.Comparator;

/**
 * Integer类型的比较器。
 */
public class DzIntegerComparator implements Comparator<Integer> {
    protected final boolean asc;

    public DzIntegerComparator() {
        this(true);
    }

    public DzIntegerComparator(boolean asc) {
        this.asc = asc;
    }

    @Override
    public int compare(Integer o1, Integer o2) {
        if (o1 == null) return (o2 == null ? 0 : (asc ? -1 : 1));
        if (o2 == null) return (asc ? 1 : -1);
        return asc ? Integer.compare(o1, o2) : Integer.compare(o2, o1);
    }
}
