/*
 * Static helpers: one tests for a package by asking PackageManager for its info, and the other
 * pulls the resultStatus value out of a pay result by text search.
 */
package com.ixvilia.im.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 支付宝相关。
 */
public class AlipayPayUtil {

	private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
	private static final String KEY_RESULT_STATUS = "resultStatus={";

	/** 是否安装了支付宝客户端 */
	public static boolean checkAliPayInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * PayTask.pay 返回串 "resultStatus={9000};memo={...};result={...}" 中 resultStatus 的值；
	 * 没有时返回 null。
	 */
	public static String getResultStatus(String payResult) {
		if (payResult == null) {
			return null;
		}
		int start = payResult.indexOf(KEY_RESULT_STATUS);
		if (start < 0) {
			return null;
		}
		// Skips the 14-character key: for resultStatus={9000};memo={...} the value runs from index
		// 14 to the first closing brace and gives 9000, and a missing brace gives null.
		start += KEY_RESULT_STATUS.length();
		int end = payResult.indexOf('}', start);
		return end < 0 ? null : payResult.substring(start, end);
	}
}
