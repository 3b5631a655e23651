package com.syrovia.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * 大小不固定的数组，参考了Java中的ArrayList类。
 */
public class DzArrayList<E> extends ArrayList<E> {
    /**
     * Serialization version fixed at 1; change it only if the serialized form of this list must
     * stop being read back.
     */
    private static final long serialVersionUID = 1L;

    public DzArrayList(int capacity) {
        super(capacity);
    }

    public DzArrayList(Collection<? extends E> c) {
        super(c);
    }

    public DzArrayList() {
        super();
    }

    /**
     * 判断数组是否有效。
     *
     * @param listObj 数组对象
     * @return 如果数组为null或空，即长度小于等于0，则返回true，否则返回false。
     */
    public static boolean isNullOrEmpty(List<?> listObj) {
        // Returns true for null and for size 0; callers can use this as a single guard before
        // indexing.
        return !(listObj != null && listObj.size() > 0);
    }

    /**
     * 将对象转换为数组对象
     *
     * @param arrObj      数组对象可能为null
     * @return 数组对象
     */
    public static <E> List<E> toList(Object[] arrObj) {
        // Always returns a new list, never null; a null array gives an empty list, and the
        // unchecked cast can fail later at the caller, not here.
        List<E> rst = new ArrayList<E>();
        if (arrObj != null) {
            for (Object item : arrObj) {
                @SuppressWarnings("unchecked")
                E element = (E)item;
                rst.add(element);
            }
        }
        return rst;
    }

    /**
     * 获取集合中元素的个数。
     *
     * @param c           数组对象
     * @return 数组中元素的个数
     */
    public static int countOf(Iterable<?> c) {
        int r = 0;
        if (c == null) {
            return r;
        }

        // Counts by full iteration, so a non-collection Iterable is walked once; null counts as 0.
        for (@SuppressWarnings("unused") Object item : c) {
            r++;
        }
        return r;
    }

    /**
     * 过滤出集合中所有类型与c相符的对象。
     *
     * @param list        待过滤的对象数组
     * @param c           对象的类型
     * @return 数组对象
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> filterByClass(Iterable<?> list,
                                        Class<T> c) {
        List<T> rst = new ArrayList<T>();
        if (list == null) {
            return rst;
        }

        // Null elements are skipped because they have no class to test.
        for (Object obj : list) {
            if (obj == null) {
                continue;
            }

            if (ClassHelper.isKindOf(obj.getClass(), c)) {
                rst.add((T) obj);
            }
        }
        return rst;
    }

    /**
     * 将数组的长度设为size大小。如果原数组长度小于size，则将多出的长度设为null。
     */
    public DzArrayList<E> setSize(int newSize) {
        int szSize = size();
        // Zero or negative size empties the list instead of throwing.
        if (newSize <= 0) {
            clear();
        } else if (newSize > szSize) {
            // Growth pads with null, e.g. size 2 to setSize(5) appends three nulls.
            while (szSize < newSize) {
                add(null);
                szSize++;
            }
        } else if (newSize < szSize) {
            removeRange(newSize, szSize);
        }
        return this;
    }

    /**
     * 在指定范围中，根据比较器查找指定条件的元素位置。
     *
     * @param fromIndex 查找开始位置
     * @param toIndex   查找结束位置（不包括toIndex处的元素）
     * @param key       比较的参数
     * @param comparator 比较器
     * @return 如果找到key元素，则返回该位置；如果没找到key元素，则返回负数 (-(insertion point) - 1)。
     */
    @SuppressWarnings("unchecked")
    public int binarySearchRange(int fromIndex, int toIndex, Object key, Comparator comparator) {
        // Searches [fromIndex, toIndex); the range must already be sorted by the same comparator
        // or the result is meaningless.
        int low = fromIndex;
        int high = toIndex - 1;

        while (low <= high) {
            // Written as (high-low)/2+low so that large indices do not overflow the int sum.
            int mid = (high - low) / 2 + low;
            int mv = comparator.compare(get(mid), key);

            if (mv == 0) { // key found
                return mid;
            } else if (mv > 0) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }

        // If there are any duplicate numbers, the one returned may not be the first one.
        return -low - 1; // key not found
    }

    /**
     * 在数组中，根据比较器查找指定条件的元素位置。
     *
     * @param key       比较的参数
     * @param comparator 比较器
     * @return 如果找到key元素，则返回该位置；如果没找到key元素，则返回负数 (-(insertion point) - 1)。
     */
    @SuppressWarnings("unchecked")
    public int binarySearch(Object key,
                            Comparator comparator) {
        return binarySearchRange(0, size(), key, comparator);
    }

    /**
     * 将元素插入到依照比较器排序的数组里面，如果找到相同的则在该location的后面添加。
     *
     * @param obj       待插入的对象
     * @param comparator 比较器
     * @return 返回插入的位置。
     */
    @SuppressWarnings("unchecked")
    public int addSorted(E obj,
                         Comparator comparator) {
        return insertSorted(obj, comparator, false);
    }

    /**
     * 将元素插入到依照比较器排序的数组里面。
     *
     * @param obj       待插入的对象
     * @param comparator 比较器
     * @param deDuplicate 是否要去掉重复元素
     * @return 返回插入的位置。
     */
    @SuppressWarnings("unchecked")
    public int insertSorted(E obj,
                            Comparator comparator,
                            boolean deDuplicate) {
        // On a match pos points at one equal element, not necessarily the last one.
        int pos = binarySearch(obj, comparator);
        if (pos >= 0 && deDuplicate) {
            // 去掉重复的元素
            while (pos >= 0) {
                remove(pos);
                pos = binarySearch(obj, comparator);
            }
        }

        // A hit inserts after the found element; a miss decodes -(insertion point)-1, e.g. -3
        // gives position 2.
        if (pos >= 0) {
            pos += 1;
        } else {
            pos = -pos - 1;
        }
        add(pos, obj);
        return pos;
    }

    /**
     * 重写排序函数，优化了已经是排序状态的数组。
     * @param c 比较器
     */
    @SuppressWarnings("unchecked")
    @Override
    public void sort(Comparator<? super E> c) {
        Comparator cmp = c;
        if (cmp == null) {
            cmp = (a, b) -> ((Comparable) a).compareTo(b);
        }
        // Insertion sort: elements before i are always sorted, so an already-sorted list needs
        // only one search per element and no moves.
        for (int i = 1; i < size(); i++) {
            // 按顺序查看元素，如果有跳跃就做一次排序。
            E element = get(i);
            int insertion = binarySearchRange(0, i, element, cmp);
            if (insertion >= 0) {
                // Placing after the last equal element keeps equal elements in their original
                // order, so the sort is stable.
                insertion += 1;
                while (insertion < i && cmp.compare(get(insertion), element) == 0) {
                    insertion++;
                }
            } else {
                insertion = -insertion - 1;
            }

            // An element only moves left; insertion equal to i means it is already in place.
            if (insertion < i) {
                // The element is taken out first so that the add at the lower index shifts only
                // the block between them.
                remove(i);
                add(insertion, element);
            }
        }
    }
}
