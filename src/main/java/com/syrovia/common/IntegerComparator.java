/*
 * Orders Integer values, possibly null, ascending or descending, treating null as the smallest
 * value so it sorts first ascending and last descending.
 */
package com.syrovia.common;

import java.util.Comparator;

/**
 *
 * 整形对象比较器
 * <p>
 * 对于null对象的比较，升序时，null在前面
 *
 */
public class IntegerComparator implements Comparator<Integer> {
	protected final boolean ascending;

	/**
	 * 默认升序比较
	 */
	public IntegerComparator() {
		this(true);
	}

	/**
	 * @param anAscending
	 *            是否使用升序比较
	 */
	public IntegerComparator(boolean anAscending) {
		ascending = anAscending;
	}

	/**
	 * 对aObj1与aObj2进行比较，调用{@link #compareIntegers}
	 */
	@Override
	public int compare(Integer aObj1, Integer aObj2) {
		return compareIntegers(aObj1, aObj2);
	}

	/**
	 * 根据是否为升序比较<tt>aObj1</tt>和<tt>aObj2</tt>
	 *
	 * @param aObj1
	 * @param aObj2
	 * @return 返回比较结果
	 */
	public int compareIntegers(Integer aObj1, Integer aObj2) {
		// Two nulls compare equal; a lone null gives -1 ascending and 1 descending.
		if (aObj1 == null)
			return aObj2 == null ? 0 : (ascending ? -1 : 1);
		if (aObj2 == null)
			return ascending ? 1 : -1;
		// Descending swaps the arguments rather than negating the result.
		return ascending ? Integer.compare(aObj1, aObj2) : Integer.compare(aObj2, aObj1);
	}
}
