/*
 * Null-tolerant emptiness checks, so callers need no separate null test; isNotEmpty is exactly the
 * negation of isEmpty.
 */
package com.ixvilia.im.util;

import java.util.Collection;

/**
 * 集合判空。
 */
public class CollectionUtils {

	/** null 或没有元素 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}
}
