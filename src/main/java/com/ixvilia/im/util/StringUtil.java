/*
 * Null-tolerant empty and blank checks, plus lenient conversion of numbers or numeric text to int
 * or long, with 0 as the fallback.
 */
package com.ixvilia.im.util;

/**
 * 字符串判空与数值转换。
 */
public class StringUtil {

	/** null 或长度为 0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** null 或只含空白 */
	public static boolean isBlank(String str) {
		// trim() removes every character up to and including space, so "\t\n" counts as blank.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 数字取 intValue，其它按字符串解析(允许小数，如 "2.0")；null 或无法解析时返回 0。
	 */
	public static int toIntValue(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value == null) {
			return 0;
		}
		String str = value.toString().trim();
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			try {
				// Decimal text is cut toward zero, so "2.9" gives 2 and "-2.9" gives -2.
				// Out-of-range text clamps, so "3000000000" gives Integer.MAX_VALUE.
				return (int) Double.parseDouble(str);
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	/**
	 * 数字取 longValue，其它按字符串解析(允许小数)；null 或无法解析时返回 0。
	 */
	public static long toLongValue(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value == null) {
			return 0L;
		}
		String str = value.toString().trim();
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(str);
			} catch (NumberFormatException e1) {
				return 0L;
			}
		}
	}
}
