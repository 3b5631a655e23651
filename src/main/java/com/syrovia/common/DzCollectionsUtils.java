/*
 * Static, stateless helpers for collections, lists, maps, and maps whose values are collections or
 * weak references. Most methods treat a null container as empty and answer false, 0, null or an
 * empty list instead of throwing. Many mutating helpers wrap the underlying call in a catch of
 * Throwable, print the stack trace and report failure. Higher-level operations are built from
 * lower ones: the map-of-collection helpers go through containKey, contain and add, the counting
 * helpers through getItemCountImCollection, and the set-style operations copy their inputs into a
 * new LinkedList before applying addAll, retainAll or removeAll. Element matching in the
 * weak-reference, counting and key/value helpers goes through DzObjectsUtils.equals, while contain
 * relies on Collection.contains.
 */
package com.syrovia.common;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 此工具类主要提供一些列表，映射，集合的基本操作 <br>
 */
public class DzCollectionsUtils {

    /////////////////////////////////////////
    // ----- 保证对象正确类型 ----- start
    /////////////////////////////////////////

    public static <E> Collection<E> ensureInstance(Collection<E> c) {
        // Given null, returns a fresh LinkedList that is not stored anywhere, so the caller must
        // keep the returned reference. A non-null argument comes back as the same instance.
        return c == null ? new LinkedList<E>() : c;
    }

    public static <E> List<E> ensureInstance(List<E> c) {
        return c == null ? new LinkedList<E>() : c;
    }

    public static <K, V> Map<K, V> ensureInstance(Map<K, V> m) {
        // Same rule for maps: null becomes a new, unattached HashMap.
        return m == null ? new HashMap<K, V>() : m;
    }

    /////////////////////////////////////////
    // ----- 保证对象正确类型 ----- end
    /////////////////////////////////////////

    /////////////////////////////////////////
    // ----- 判断容器属性 ----- start
    /////////////////////////////////////////

    /**
     * 判断两个集合是否不相交
     */
    public static boolean disjoint(Collection<?> c1, Collection<?> c2) {
        // Either side being null or empty counts as disjoint, so disjoint(null, null) is true.
        // Only two non-empty collections reach Collections.disjoint.
        if ((c1 == null) || (c1.size() <= 0) || (c2 == null) || (c2.size() <= 0)) {
            return true;
        }

        return Collections.disjoint(c1, c2);
    }

    /**
     * 判断列表是否为空
     */
    public static boolean isEmpty(Collection<?> c) {
        // A size of 0 or below counts as empty. Many helpers below use this as their null guard.
        return (c == null) || (c.size() <= 0);
    }

    /**
     * 判断Collection中是否所有元素都为空
     */
    public static boolean isAllNull(Collection<?> c) {
        // A null or empty collection counts as all-null, so isAllNull(null) is true. Otherwise the
        // loop returns false at the first non-null element.
        if (isEmpty(c)) {
            return true;
        }
        for (Object o : c) {
            if (o != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断映射是否为空
     */
    public static boolean isEmpty(Map<?, ?> m) {
        return (m == null) || (m.size() <= 0);
    }

    /**
     * 判断Map中是否所有的value都为空
     */
    public static boolean isAllValueNull(Map<?, ?> m) {
        if (isEmpty(m)) {
            return true;
        }
        // A map whose every key maps to null returns true, as does a null or empty map.
        for (Object o : m.values()) {
            if (o != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断Map中是否所有的key都为空
     */
    public static boolean isAllKeyNull(Map<?, ?> m) {
        if (isEmpty(m)) {
            return true;
        }
        // A map whose only key is null returns true here.
        for (Object o : m.keySet()) {
            if (o != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断Map中是否所有的元素都为空
     */
    public static boolean isAllEntryNull(Map<?, ?> m) {
        if (isEmpty(m)) {
            return true;
        }
        // Tests the Entry objects themselves, not their keys or values, so this answers a
        // different question than isAllKeyNull or isAllValueNull.
        for (Object o : m.entrySet()) {
            if (o != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断一个集合是否为空
     */
    public static boolean isEmpty(DzContainer<?> c) {
        return (c == null) || (c.size() <= 0);
    }

    /**
     * 判断容器是否所有的元素都为空<br>
     */
    public static boolean isAllNull(DzContainer<?> c) {
        // Null or empty containers return true without calling DzContainer.isAllNull. Only a
        // non-empty container is asked itself.
        if (isEmpty(c)) {
            return true;
        }
        return c.isAllNull();
    }

    /////////////////////////////////////////
    // ----- 判断容器属性 ----- end
    /////////////////////////////////////////

    /////////////////////////////////////////
    // ----- 基本操作 ----- start
    /////////////////////////////////////////

    /**
     * 获取列表长度，如果列表为null，则返回0，列表长度至少为0<br>
     */
    public static int size(Collection<?> c) {
        // Math.max clamps a negative size report to 0, so the result can be used directly as a
        // count: null gives 0, and a reported -1 also gives 0.
        return (c == null) ? 0 : Math.max(c.size(), 0);
    }

    /**
     * 获取映射长度，如果映射为null，则返回0，映射长度至少为0<br>
     */
    public static int size(Map<?, ?> m) {
        return (m == null) ? 0 : Math.max(m.size(), 0);
    }

    /**
     * 获取容器长度，如果容器为null，则返回0，容器长度至少为0<br>
     */
    public static int size(DzContainer<?> c) {
        return (c == null) ? 0 : Math.max(c.size(), 0);
    }

    /**
     * 裁剪 {@link List} 中多余的元素，注意，{@link Collection} 是不支持此操作的<br>
     *
     * @param c         可裁剪的 {@link List} 实例变量
     * @param maxLength 最大长度，若小于 0 则当作 0 处理
     */
    public static void trimToSize(List<?> c, int maxLength) {
        // Returns early for a null or empty list, or one already shorter than maxLength. The equal
        // case falls through, but the later size check then does nothing.
        if (isEmpty(c) || (maxLength > c.size())) {
            return;
        }
        // Clamping happens after the early return, so a negative maxLength on a non-empty list
        // clears it entirely: [a,b,c] with -2 becomes 0, and subList(0,3) is cleared.
        if (maxLength < 0) {
            maxLength = 0;
        }
        if (c.size() > maxLength) {
            // Clearing the subList view removes the tail from the backing list in one step. For
            // [a,b,c,d,e] with maxLength 3, the view holds indices 3 and 4, leaving [a,b,c].
            c.subList(maxLength, c.size()).clear();
        }
    }

    /////////////////////////////////////////
    // ----- 基本操作 ----- end
    /////////////////////////////////////////

    /////////////////////////////////////////
    // ----- Boolean 运算 ----- start
    /////////////////////////////////////////

    public static <T> boolean containWeakReferenceItemInCollection(Collection<WeakReference<T>> c, T item) {
        if (!isEmpty(c)) {
            for (WeakReference<T> wr : c) {
                // Only null reference slots are skipped. A reference whose referent has been
                // cleared is still compared, via its get() result, with item.
                if (wr != null && DzObjectsUtils.equals(wr.get(), item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <E> boolean contain(Collection<E> c, E item) {
        if (isEmpty(c)) {
            return false;
        }
        // Delegates to Collection.contains, so matching follows the collection's own equality
        // rules rather than DzObjectsUtils.equals.
        return c.contains(item);
    }

    public static <E> boolean contain(Collection<E> c1, Collection<E> c2) {
        if (isEmpty(c1) || isEmpty(c2)) {
            return false;
        }

        // True when at least one element of c2 is found in c1, not when all are: c1=[a,b] with
        // c2=[b,z] gives true. The loop keeps scanning after a match without changing the answer.
        boolean result = false;
        for (E e : c2) {
            if (contain(c1, e)) {
                result = true;
            }
        }
        return result;
    }

    public static <K, V> boolean containKey(Map<K, V> m, K key) {
        // A null key is always reported absent, even for maps that accept null keys. Every helper
        // built on containKey (removeKey, the map-of-collection lookups and the size helpers)
        // therefore ignores null keys.
        if (isEmpty(m) || (key == null)) {
            return false;
        }
        return m.containsKey(key);
    }

    public static <K, V> boolean containValue(Map<K, V> m, V value) {
        if (isEmpty(m)) {
            return false;
        }
        // A null value is passed straight to containsValue, so a map with an entry mapped to null
        // answers true.
        return m.containsValue(value);
    }

    public static <K, T> boolean containWeakReferenceItemInMap(Map<K, WeakReference<T>> m, K key, T item) {
        if (!containKey(m, key)) {
            return false;
        }
        // The key is present by the check above, but the stored reference can still be null, which
        // yields false.
        WeakReference<T> wr = m.get(key);
        return (wr != null) && (DzObjectsUtils.equals(wr.get(), item));
    }

    public static <K, V> boolean containKeyValue(Map<K, V> m, K key, V value) {
        if (!containKey(m, key)) {
            return false;
        }
        // Key present with a different value gives false; key absent gives false before any
        // comparison.
        return DzObjectsUtils.equals(m.get(key), value);
    }

    public static <K, T> boolean containCollectionWeakReferenceItemInMap(Map<K, Collection<WeakReference<T>>> m, K key, T item) {
        if (!containKey(m, key)) {
            return false;
        }
        // The collection under the key may be null; containWeakReferenceItemInCollection treats
        // that as empty and answers false.
        return containWeakReferenceItemInCollection(m.get(key), item);
    }

    public static <K, T> boolean containListWeakReferenceItemInMap(Map<K, List<WeakReference<T>>> m, K key, T item) {
        if (!containKey(m, key)) {
            return false;
        }
        return containWeakReferenceItemInCollection(m.get(key), item);
    }

    public static <K, T> boolean containCollectionItemInMap(Map<K, Collection<T>> m, K key, T item) {
        if (!containKey(m, key)) {
            return false;
        }
        // A key mapped to null falls into contain's empty case and gives false.
        return contain(m.get(key), item);
    }

    public static <K, T> boolean containListItemInMap(Map<K, List<T>> m, K key, T item) {
        if (!containKey(m, key)) {
            return false;
        }
        return contain(m.get(key), item);
    }

    public static <T> boolean removeWeakReferenceItemInCollection(Collection<WeakReference<T>> c, T item) {
        if (isEmpty(c)) {
            return false;
        }
        // Matches are gathered into a separate list and removed afterwards. Removing from c while
        // iterating it would make standard collections throw ConcurrentModificationException.
        List<WeakReference<T>> removeList = new LinkedList<>();
        for (WeakReference<T> i : c) {
            if (i == null) {
                continue;
            }
            if (DzObjectsUtils.equals(i.get(), item)) {
                removeList.add(i);
            }
        }
        if (isEmpty(removeList)) {
            return false;
        } else {
            boolean result = false;
            for (WeakReference<T> i : removeList) {
                // WeakReference does not override equals, so remove finds the exact reference
                // object collected above. The result is true if any removal succeeded.
                if (c.remove(i)) {
                    result = true;
                }
            }
            return result;
        }
    }

    public static <K> boolean removeKey(Map<K, ?> m, K key) {
        if (!containKey(m, key)) {
            return false;
        }
        // Reports true once containKey has succeeded, without looking at what remove returned.
        m.remove(key);
        return true;
    }

    public static <K, V> boolean removeKeyValue(Map<K, V> m, K key, V value) {
        // The entry is removed only when its current value matches: with x→1, asking for value 2
        // leaves the map unchanged and returns false.
        if (!containKeyValue(m, key, value)) {
            return false;
        }
        m.remove(key);
        return true;
    }

    public static <K, V> boolean removeAllMatchedValue(Map<K, V> m, V value) {
        // containsValue is a quick precheck before the full entry scan below.
        if (!containValue(m, value)) {
            return false;
        }
        Set<Map.Entry<K, V>> set = m.entrySet();
        if (isEmpty(set)) {
            return false;
        } else {
            // Keys are collected during the entry scan and removed after it ends, so the map is
            // never modified while its entry set is iterated.
            List<K> removeList = new LinkedList<>();
            for (Map.Entry<K, V> i : set) {
                if (i == null) {
                    continue;
                }
                if (DzObjectsUtils.equals(i.getValue(), value)) {
                    removeList.add(i.getKey());
                }
            }
            if (isEmpty(removeList)) {
                return false;
            } else {
                boolean result = false;
                for (K i : removeList) {
                    // Null keys are collected but skipped here, so an entry with a null key and a
                    // matching value stays in the map. If that was the only match, result stays
                    // false.
                    if (i != null) {
                        m.remove(i);
                        result = true;
                    }
                }
                return result;
            }
        }
    }

    public static <K, T> boolean removeWeakReferenceItemImMap(Map<K, WeakReference<T>> m, K key, T item) {
        // Removes the whole map entry, not just the reference, once its referent matches item.
        if (!containWeakReferenceItemInMap(m, key, item)) {
            return false;
        }
        m.remove(key);
        return true;
    }

    public static <K, T> boolean removeCollectionWeakReferenceItemImMap(Map<K, Collection<WeakReference<T>>> m, K key, T item) {
        if (!containKey(m, key)) {
            return false;
        }
        // Only matching references inside the collection are removed. The key stays mapped even if
        // its collection becomes empty.
        return removeWeakReferenceItemInCollection(m.get(key), item);
    }

    public static <K, T> boolean removeListWeakReferenceItemImMap(Map<K, List<WeakReference<T>>> m, K key, T item) {
        if (!containKey(m, key)) {
            return false;
        }
        return removeWeakReferenceItemInCollection(m.get(key), item);
    }

    public static <K, T> boolean removeCollectionItemImMap(Map<K, Collection<T>> m, K key, T item) {
        if (!containKey(m, key)) {
            return false;
        }
        // Every occurrence is removed via removeAllItem. The key keeps its possibly now-empty
        // collection.
        return removeAllItem(m.get(key), item);
    }

    public static <K, T> boolean removeListItemImMap(Map<K, List<T>> m, K key, T item) {
        if (!containKey(m, key)) {
            return false;
        }
        return removeAllItem(m.get(key), item);
    }


    /////////////////////////////////////////
    // ----- Boolean 运算 ----- end
    /////////////////////////////////////////

    /////////////////////////////////////////
    // ----- 数值性运算 ----- start
    /////////////////////////////////////////


    public static <K, T> int getCollectionSizeImMap(Map<K, Collection<T>> m, K key) {
        if (!containKey(m, key)) {
            return 0;
        }
        // A key mapped to null yields 0 through size.
        return size(m.get(key));
    }

    public static <K, T> int getListSizeImMap(Map<K, List<T>> m, K key) {
        if (!containKey(m, key)) {
            return 0;
        }
        return size(m.get(key));
    }

    public static <K, T> int getCollectionSizeAfterRemoveImMap(Map<K, Collection<T>> m, K key, T item) {
        if (!containKey(m, key)) {
            return 0;
        }
        Collection<T> list = m.get(key);
        if (isEmpty(list)) {
            return 0;
        } else if (contain(list, item)) {
            // Predicts the size after removing every occurrence, without changing anything: for
            // [x,y,x] and item x, the result is 3 - 2 = 1.
            return size(list) - getItemCountImCollection(list, item);
        } else {
            return size(list);
        }
    }

    public static <K, T> int getListSizeAfterRemoveImMap(Map<K, List<T>> m, K key, T item) {
        if (!containKey(m, key)) {
            return 0;
        }
        List<T> list = m.get(key);
        if (isEmpty(list)) {
            return 0;
        } else if (contain(list, item)) {
            return size(list) - getItemCountImCollection(list, item);
        } else {
            return size(list);
        }
    }

    public static <T> int getItemCountImCollection(Collection<T> c, T item) {
        // The presence check uses Collection.contains, but the counting loop uses
        // DzObjectsUtils.equals.
        if (!contain(c, item)) {
            return 0;
        }
        int result = 0;
        for (T i : c) {
            if (DzObjectsUtils.equals(i, item)) {
                result += 1;
            }
        }
        return result;
    }

    public static <T> int getItemsCountImCollection(Collection<T> c, Collection<T> items) {
        // Returns 0 unless at least one element of items is in c.
        if (!contain(c, items)) {
            return 0;
        }
        int result = 0;
        for (T i : items) {
            // Each element of items is counted separately, so duplicates in items count again:
            // c=[a,a,b] with items=[a,a] gives 2 + 2 = 4.
            result += getItemCountImCollection(c, i);
        }
        return result;
    }


    /////////////////////////////////////////
    // ----- 数值性运算 ----- end
    /////////////////////////////////////////

    /////////////////////////////////////////
    // ----- 集合Map操作 ----- start
    /////////////////////////////////////////


    public static <K, T> boolean isValueListEmptyOrNullForKeyImMap(Map<K, List<T>> map, K key) {
        if (!containKey(map, key)) {
            // True for a null key, a null or empty map, an absent key, a null value or an empty
            // list.
            return true;
        }
        return isEmpty(map.get(key));
    }

    public static <K, T> boolean isValueCollectionEmptyOrNullForKeyImMap(Map<K, Collection<T>> map, K key) {
        if (!containKey(map, key)) {
            return true;
        }
        return isEmpty(map.get(key));
    }

    /**
     * map中每个key 是一个list<br/>
     * 推荐使用 {@link #putCollectionItemAnyway(Map, Object, Object)}<br/>
     */
    public static <K, T> boolean putCollectionItem(Map<K, Collection<T>> m, K key, T item) {
        if (m == null || key == null) {
            return false;
        }
        Collection<T> c = m.get(key);
        // Duplicates are rejected, so each key's collection behaves like a set under
        // Collection.contains; an existing item returns false.
        if (contain(c, item)) {
            return false;
        }
        if (c == null) {
            // The new LinkedList is stored in the map before add runs, so the key stays mapped to
            // an empty list even if add fails.
            c = new LinkedList<>();
            m.put(key, c);
        }
        return add(c, item);
    }

    /**
     * map中每个key 是一个list<br/>
     * 推荐使用 {@link #putListItemAnyway(Map, Object, Object)}<br/>
     */
    public static <K, T> boolean putListItem(Map<K, List<T>> m, K key, T item) {
        if (m == null || key == null) {
            return false;
        }
        List<T> c = m.get(key);
        if (contain(c, item)) {
            return false;
        }
        if (c == null) {
            c = new LinkedList<>();
            m.put(key, c);
        }
        return add(c, item);
    }

    public static <K, T> Map<K, Collection<T>> putCollectionItemAnyway(Map<K, Collection<T>> m, K key, T item) {
        if (key == null) {
            // A null key returns null rather than m.
            return null;
        }
        // A null map is replaced by a new HashMap that only the returned value carries, so the
        // caller must keep the result.
        Map<K, Collection<T>> map = m != null ? m : new HashMap<K, Collection<T>>();
        Collection<T> c = map.get(key);
        if (contain(c, item)) {
            // An existing item leaves everything unchanged but still returns the map.
            return map;
        }
        if (c == null) {
            c = new LinkedList<>();
            map.put(key, c);
        }
        // The result of add is ignored, so a failing add still returns the map, possibly with a
        // newly created empty list under the key.
        add(c, item);
        return map;
    }

    public static <K, T> Map<K, List<T>> putListItemAnyway(Map<K, List<T>> m, K key, T item) {
        if (key == null) {
            return null;
        }
        Map<K, List<T>> map = m != null ? m : new HashMap<K, List<T>>();
        List<T> c = map.get(key);
        if (contain(c, item)) {
            return map;
        }
        if (c == null) {
            c = new LinkedList<>();
            map.put(key, c);
        }
        add(c, item);
        return map;
    }

    public static <K, V> boolean put(Map<K, V> m, K key, V value) {
        if (m == null || key == null) {
            return false;
        }
        try {
            // Any Throwable from put, such as UnsupportedOperationException from an unmodifiable
            // map, is printed and turned into false.
            m.put(key, value);
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    public static <K, V> Map<K, V> putAnyway(Map<K, V> m, K key, V value) {
        if (key == null) {
            // Unlike putCollectionItemAnyway, a null key returns m unchanged, which may itself be
            // null.
            return m;
        }
        Map<K, V> map = m != null ? m : new HashMap<K, V>();
        try {
            map.put(key, value);
        } catch (Throwable th) {
            th.printStackTrace();
            // On failure the method returns null, so a caller that assigns the result back to its
            // own variable loses the map reference.
            map = null;
        }
        return map;
    }

    public static <K, V> boolean putAllValue(Map<K, V> m, V value) {
        if (m == null) {
            return false;
        }
        try {
            // Only keys already present receive the value, and null keys are skipped. Replacing
            // the value of an existing HashMap key is not a structural modification, so the keySet
            // iteration continues. An empty map still returns true.
            Set<K> keys = m.keySet();
            if (!isEmpty(keys)) {
                for (K key : keys) {
                    if (key != null) {
                        m.put(key, value);
                    }
                }
            }
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /////////////////////////////////////////
    // ----- 集合Map操作 ----- end
    /////////////////////////////////////////

    /////////////////////////////////////////
    // ----- 基本集合操作 ----- start
    /////////////////////////////////////////

    public static <T> boolean add(Collection<T> c, T item) {
        if (c == null) {
            return false;
        }
        try {
            // Returns Collection.add's own answer; a Set, for example, returns false for an
            // element it already holds.
            return c.add(item);
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    public static <T> boolean addAll(Collection<T> c, Collection<? extends T> items) {
        // A null or empty items argument gives false even though nothing failed.
        if ((c == null) || isEmpty(items)) {
            return false;
        }
        try {
            return c.addAll(items);
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    public static <T> boolean retainAll(Collection<T> c, Collection<? extends T> items) {
        // An empty c returns true with no change.
        if (isEmpty(c)) {
            return true;
        }
        if (isEmpty(items)) {
            // Retaining against nothing clears c entirely. This happens outside the try block, so
            // an exception from clear is not caught.
            c.clear();
            return true;
        }
        try {
            return c.retainAll(items);
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    public static <T> boolean removeAll(Collection<T> c, Collection<? extends T> items) {
        // Nothing to remove on either side reports true, unlike addAll, which reports false for
        // empty input.
        if (isEmpty(c) || isEmpty(items)) {
            return true;
        }
        try {
            return c.removeAll(items);
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    public static <T> boolean addAll(Collection<? super T> c, T... items) {
        // Emptiness of the varargs array is decided by DzArrays.isEmptyArray. A non-empty array
        // goes to Collections.addAll, which adds in array order.
        if (c == null || DzArrays.isEmptyArray(items)) {
            return false;
        }
        try {
            return Collections.addAll(c, items);
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    public static <T> Collection<T> addAnyway(Collection<T> m, T item) {
        // Returns the collection actually used, so a caller passing null must keep the returned
        // list.
        Collection<T> list = m != null ? m : new LinkedList<T>();
        add(list, item);
        return list;
    }

    public static <T> Collection<T> addAllAnyway(Collection<T> m, Collection<? extends T> items) {
        Collection<T> list = m != null ? m : new LinkedList<T>();
        addAll(list, items);
        return list;
    }

    public static <T> Collection<? super T> addAllAnyway(Collection<? super T> m, T... items) {
        Collection<? super T> list = m != null ? m : new LinkedList<T>();
        addAll(list, items);
        return list;
    }

    public static <T> List<T> addAnyway(List<T> m, int index, T item) {
        List<T> list = m != null ? m : new LinkedList<T>();

        if (index < 0) {
            index = 0;
        }
        // The index is clamped into 0..size so that add's bounds check passes. On [a,b,c], index 7
        // becomes 3 (append) and index -1 becomes 0 (prepend).
        add(list, index > list.size() ? list.size() : index, item);
        return list;
    }

    public static <T> boolean add(List<T> m, int index, T item) {
        // An index equal to size is allowed and appends. Any index outside 0..size returns false
        // without throwing.
        if ((m == null) || (index < 0) || (index > m.size())) {
            return false;
        }
        try {
            m.add(index, item);
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    public static <T> boolean remove(Collection<T> m, T item) {
        if (m == null) {
            return false;
        }
        // Not wrapped in try, so exceptions from remove propagate, unlike add.
        return m.remove(item);
    }

    public static <T> boolean remove(List<T> m, T item) {
        if (m == null) {
            return false;
        }
        // Because item is an object, m.remove(Object) removes the first equal element. An int
        // argument at the call site selects the index overload remove(List, int) instead, since
        // that needs no boxing.
        return m.remove(item);
    }

    public static boolean clear(Collection<?> m) {
        if (m == null) {
            return false;
        }
        m.clear();
        return true;
    }

    public static boolean clear(Map<?, ?> m) {
        if (m == null) {
            return false;
        }
        m.clear();
        return true;
    }

    public static boolean remove(List<?> m) {
        if (m == null) {
            return false;
        }
        // The whole list is emptied, exactly as clear does.
        m.clear();
        return true;
    }

    public static <T> boolean removeAllItem(Collection<T> m, T item) {
        if (m == null) {
            return false;
        }

        boolean result = false;
        // Each pass removes one occurrence, so the loop runs once per occurrence plus a final
        // contains check: [x,y,x] with x takes two removals and leaves [y].
        while (contain(m, item)) {
            if (m.remove(item)) {
                result = true;
            }
        }
        return result;
    }

    public static <T> boolean removeAllItem(List<T> m, T item) {
        if (m == null) {
            return false;
        }

        boolean result = false;
        while (contain(m, item)) {
            if (m.remove(item)) {
                result = true;
            }
        }
        return result;
    }

    public static <T> T remove(List<T> m, int index) {
        // An out-of-range index returns null, which looks the same as removing a stored null.
        if ((m == null) || (index < 0) || (index >= m.size())) {
            return null;
        }
        return m.remove(index);
    }

    public static <T> T setAnyway(List<T> m, int index, T item) {
        List<T> list = m != null ? m : new LinkedList<T>();
        if (index > list.size()) {
            index = list.size();
        }
        if (index < 0) {
            index = 0;
        }

        // After clamping, index equal to size appends and returns null; any other index replaces
        // an element and returns the previous value. On [a,b], index 5 becomes 2 and appends,
        // while index 0 replaces a and returns a.
        if (index == list.size()) {
            addAnyway(list, index, item);
            return null;
        } else {
            return set(list, index, item);
        }
    }

    public static <T> T set(List<T> m, int index, T item) {
        // Only existing positions 0..size-1 can be replaced. The previous element is returned, or
        // null for a rejected index or a caught failure.
        if ((m == null) || (index < 0) || (index >= m.size())) {
            return null;
        }
        try {
            return m.set(index, item);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * 遍历统计元素个数，iterable为null时返回0
     */
    public static int getSize(Iterable<?> iterable) {
        if (iterable == null) {
            return 0;
        }
        int result = 0;
        // Counts by walking the whole iterable, which uses up one pass of its iterator.
        for (Object i : iterable) {
            result += 1;
        }
        return result;
    }

    public static <T> List<T> getList(Iterable<? extends T> iterable) {
        // A List argument is returned as the same instance, not copied, so changes to the result
        // show in the input. Other iterables are copied into a new LinkedList, and null gives an
        // empty list.
        if (iterable instanceof List) {
            //如果iterable本身是List，直接转化为list
            try {
                return (List<T>) iterable;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        List<T> list = new LinkedList<>();
        if (iterable != null) {
            for (T i : iterable) {
                list.add(i);
            }
        }
        return list;
    }

    public static <T> List<? super T> getList(T[] items) {
        // Always returns a new list, empty when the array is null or empty.
        List<? super T> list = new LinkedList<>();
        if (!DzArrays.isEmptyArray(items)) {
            addAll(list, items);
        }
        return list;
    }

    public static <K, V> V getMapValueByKey(Map<K, V> m, K key) {
        // A null key, an empty map, an absent key and a key mapped to null all give null.
        if (isEmpty(m) || (key == null)) {
            return null;
        }
        return m.get(key);
    }

    public static <T> List<T> getMapValueList(Map<?, ? extends T> m) {
        // The values are copied into a new list, so changing the list does not touch the map.
        List<T> list = new LinkedList<>();
        if (isEmpty(m)) {
            return list;
        }
        addAll(list, m.values());
        return list;
    }

    public static <T> List<T> getMapKeyList(Map<? extends T, ?> m) {
        List<T> list = new LinkedList<>();
        if (isEmpty(m)) {
            return list;
        }
        addAll(list, m.keySet());
        return list;
    }

    /////////////////////////////////////////
    // ----- 基本集合操作 ----- end
    /////////////////////////////////////////

    /////////////////////////////////////////
    // ----- 集合运算 ----- start
    /////////////////////////////////////////

    /**
     * 获取两个列表交集
     */
    public static <T> List<T> intersection(Collection<T> c1, Collection<T> c2) {
        // The copy of c1 keeps c1's order and duplicates: c1=[a,a,b] with c2=[a] gives [a,a]. A
        // null or empty c2 gives an empty list through retainAll's clear.
        List<T> list = new LinkedList<>();
        addAll(list, c1);
        retainAll(list, c2);
        return list;
    }


    public static <T> List<T> subtractionPrev(Collection<T> c1, Collection<T> c2) {
        List<T> list = new LinkedList<>();
        // Elements of c1 not found in c2: c1=[a,b,c] with c2=[b] gives [a,c]. subtractionLast
        // below reverses the roles and gives [] for the same inputs.
        addAll(list, c1);
        removeAll(list, c2);
        return list;
    }


    public static <T> List<T> subtractionLast(Collection<T> c1, Collection<T> c2) {
        List<T> list = new LinkedList<>();
        addAll(list, c2);
        removeAll(list, c1);
        return list;
    }

    public static <T> List<T> union(Collection<T> c1, Collection<T> c2) {
        List<T> list = new LinkedList<>();
        // Plain concatenation; duplicates within and across the inputs are kept.
        addAll(list, c1);
        addAll(list, c2);
        return list;
    }

    public static <T> List<T> noDuplicationUnion(Collection<T> c1, Collection<T> c2) {
        List<T> list = new LinkedList<>();
        addAll(list, c1);
        List<T> list2 = new LinkedList<>();
        addAll(list2, c2);
        // Only elements of c2 absent from c1 are appended, but duplicates inside either input
        // survive: c1=[a,b] with c2=[b,c,c] gives [a,b,c,c].
        removeAll(list2, list);
        addAll(list, list2);
        return list;
    }
    /////////////////////////////////////////
    // ----- 集合运算 ----- end
    /////////////////////////////////////////


    /////////////////////////////////////////
    // ----- 集合运算扩展 ----- start
    /////////////////////////////////////////

    /**
     * 清除集合中所有空元素
     */
    public static <T> boolean clearAllNullItem(Collection<T> c) {
        removeAllItem(c, null);
        // Reports true whether or not anything was removed, including for a null collection.
        return true;
    }

    public static <T> boolean clearAllNullAndWeakReferenceNullItem(Collection<WeakReference<T>> c) {
        if (!isEmpty(c)) {
            // The first pass removes references whose referent matches null under
            // DzObjectsUtils.equals, but it skips null reference slots, so the second pass removes
            // those.
            removeWeakReferenceItemInCollection(c, null);
            clearAllNullItem(c);
        }
        return true;
    }

    public static <K, V> boolean clearAllNullValue(Map<K, V> m) {
        // Removal goes through removeAllMatchedValue, so entries with a null key keep their null
        // value.
        return removeAllMatchedValue(m, null);
    }

    public static <K, T> boolean clearAllEmptyCollectionValueAndNullCollectionItem(Map<K, Collection<T>> m) {
        if (!isEmpty(m)) {
            Set<Map.Entry<K, Collection<T>>> entry = m.entrySet();
            if (!isEmpty(entry)) {
                List<K> keys = new LinkedList<>();
                for (Map.Entry<K, Collection<T>> i : entry) {
                    if (i != null) {
                        Collection<T> c = i.getValue();
                        // Null items are removed in place inside each value collection. Keys whose
                        // collection ends up empty or null are removed after the scan, so the
                        // entry set is not changed while it is iterated.
                        clearAllNullItem(c);
                        if (isEmpty(c)) {
                            keys.add(i.getKey());
                        }
                    }
                }
                if (!isEmpty(keys)) {
                    for (K i : keys) {
                        // A null key stays in the map even when its collection is empty.
                        if (i != null) {
                            m.remove(i);
                        }
                    }
                }
            }
        }
        return true;
    }

    public static <K, T> boolean clearAllNullEmptyCollectionValueAndWeakReferenceNullItem(Map<K, Collection<WeakReference<T>>> m) {
        if (!isEmpty(m)) {
            Set<Map.Entry<K, Collection<WeakReference<T>>>> entry = m.entrySet();
            if (!isEmpty(entry)) {
                List<K> keys = new LinkedList<>();
                for (Map.Entry<K, Collection<WeakReference<T>>> i : entry) {
                    if (i != null) {
                        Collection<WeakReference<T>> c = i.getValue();
                        // Each collection first loses its cleared and null references; only a
                        // collection left empty or null causes its key to be dropped.
                        clearAllNullAndWeakReferenceNullItem(c);
                        if (isEmpty(c)) {
                            keys.add(i.getKey());
                        }
                    }
                }
                if (!isEmpty(keys)) {
                    for (K i : keys) {
                        if (i != null) {
                            m.remove(i);
                        }
                    }
                }
            }
        }
        return true;
    }


    public static <K, T> boolean clearAllEmptyListValueAndNullListItem(Map<K, List<T>> m) {
        if (!isEmpty(m)) {
            Set<Map.Entry<K, List<T>>> entry = m.entrySet();
            if (!isEmpty(entry)) {
                List<K> keys = new LinkedList<>();
                for (Map.Entry<K, List<T>> i : entry) {
                    if (i != null) {
                        // The list is cleaned through its Collection view, following the same
                        // procedure as the collection variant above.
                        Collection<T> c = i.getValue();
                        clearAllNullItem(c);
                        if (isEmpty(c)) {
                            keys.add(i.getKey());
                        }
                    }
                }
                if (!isEmpty(keys)) {
                    for (K i : keys) {
                        if (i != null) {
                            m.remove(i);
                        }
                    }
                }
            }
        }
        return true;
    }


    public static <K, T> boolean clearAllNullEmptyListValueAndWeakReferenceNullListItem(Map<K, List<WeakReference<T>>> m) {
        if (!isEmpty(m)) {
            Set<Map.Entry<K, List<WeakReference<T>>>> entry = m.entrySet();
            if (!isEmpty(entry)) {
                List<K> keys = new LinkedList<>();
                for (Map.Entry<K, List<WeakReference<T>>> i : entry) {
                    if (i != null) {
                        Collection<WeakReference<T>> c = i.getValue();
                        // Same two-pass cleanup as the collection variant; removal is deferred
                        // until the entry scan has finished.
                        clearAllNullAndWeakReferenceNullItem(c);
                        if (isEmpty(c)) {
                            keys.add(i.getKey());
                        }
                    }
                }
                if (!isEmpty(keys)) {
                    for (K i : keys) {
                        if (i != null) {
                            m.remove(i);
                        }
                    }
                }
            }
        }
        return true;
    }


    /////////////////////////////////////////
    // ----- 集合运算扩展 ----- end
    /////////////////////////////////////////


    public static <K, V> V getOrDefaultInMap(Map<K, V> m, K key, V defaultValue) {
        // A null key gives the default even when the map stores a value under the null key.
        if (isEmpty(m) || (key == null)) {
            return defaultValue;
        }
        V result = m.get(key);
        // containsKey separates a key mapped to null from an absent key: {k=null} returns null
        // rather than defaultValue. The lookup is skipped whenever the value is non-null.
        if ((result != null) || (m.containsKey(key))) {
            return result;
        }
        return defaultValue;
    }


}
