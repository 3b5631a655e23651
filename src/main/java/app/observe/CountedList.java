/*
 * Keeps a reference-counted set of objects. A HashMap holds each object's count, and an ArrayList
 * holds each distinct object once. put and remove keep the two in step, and iteration walks a copy
 * of the list.
 */
package app.observe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 带计数的列表，列表中相同对象的个数作为计数，可以多次添加同一个对象，只在第一次添加时加入列表，并记录其个数
 * 移除时，需要移除与添加时相同个数的该对象，才能把该对象从列表中删除
 *
 */
public class CountedList implements Iterable {
    protected final HashMap counts = new HashMap();
    protected final ArrayList items = new ArrayList();

    public int getCount(Object o) { return counts.containsKey(o) ? (int) ((Integer) counts.get(o)) : 0; }

    public void remove(Object o) {
        // Only the removal that takes a count from 1 to 0 drops the object from both collections.
        // Removing an absent object does nothing.
        int i = getCount(o);
        if (i > 1) {
            counts.put(o, i - 1);
        } else if (i == 1) {
            counts.remove(o);
            items.remove(o);
        }
    }

    public boolean isEmpty() { return counts.isEmpty(); }

    /**
     * Iterates a snapshot, so a put or remove made while iterating does not disturb the loop.
     */
    @Override
    public Iterator iterator() { return new ArrayList(items).iterator(); }

    public void put(Object o) {
        int i = getCount(o);
        if (i > 0) {
            counts.put(o, i + 1);
        } else {
            counts.put(o, 1);
            // New distinct objects go to the front, so iteration runs from the newest to the
            // oldest addition.
            items.add(0, o);
        }
    }

    public int size() { return counts.size(); }

}
