/*
 * Null-safe emptiness checks where a null collection or map counts as empty, like one of size
 * zero.
 */
package com.syrovia.common;

import java.util.Collection;
import java.util.Map;

public abstract class CollectionUtils {	
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.size() <= 0;
	}

	public static boolean isEmpty(Map<?, ?> c) {
		return c == null || c.size() <= 0;
	}
}
