/*
 * Formats a millisecond time through DateUtil.format using one fixed minute-level pattern.
 */
package com.ixvilia.im.util;

/**
 * 列表里显示的时间。
 */
public class DataUtil {

	/**
	 * 毫秒转换为 "yyyy-MM-dd HH:mm"。
	 */
	public static String getDateAndMinute(long timeMillis) {
		return DateUtil.format(timeMillis, "yyyy-MM-dd HH:mm");
	}
}
