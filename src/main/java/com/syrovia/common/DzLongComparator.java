/*
 * Orders Long values ascending or descending. Null sorts before every number when ascending and
 * after every number when descending, and two nulls are equal.
 */
package com.syrovia.common;

import java.util.Comparator;

/**
 * Long类型的比较器
 */
public class DzLongComparator implements Comparator<Long> {
    protected final boolean asc;

    public DzLongComparator() {
        this(true);
    }

    public DzLongComparator(boolean asc) {
        this.asc = asc;
    }

    @Override
    public int compare(Long o1, Long o2) {
        if (o1 == null) return (o2 == null ? 0 : (asc ? -1 : 1));
        if (o2 == null) return (asc ? 1 : -1);
        return asc ? Long.compare(o1, o2) : Long.compare(o2, o1);
    }
}
