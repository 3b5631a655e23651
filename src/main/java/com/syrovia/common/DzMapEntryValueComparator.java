/*
 * Orders map entries by value with the supplied comparator, swapping the arguments for descending
 * order. A null entry counts as a null value, and null values sort first when ascending and last
 * when descending.
 */
package com.syrovia.common;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

public class DzMapEntryValueComparator<V> implements Comparator<Map.Entry<?, V>> {
    protected final boolean asc;
    protected final Comparator<V> comparator;

    public DzMapEntryValueComparator(boolean asc, Comparator<V> comparator) {
        this.asc = asc;
        this.comparator = comparator;
    }

    @Override
    public int compare(Map.Entry<?, V> o1, Map.Entry<?, V> o2) {
        V v1 = o1 == null ? null : o1.getValue();
        V v2 = o2 == null ? null : o2.getValue();
        if (v1 == null) return (v2 == null ? 0 : (asc ? -1 : 1));
        if (v2 == null) return (asc ? 1 : -1);
        // Objects.compare returns 0 for the same reference without calling comparator.
        return asc ? Objects.compare(v1, v2, comparator) : Objects.compare(v2, v1, comparator);
    }
}
