/*
 * Converts dp to pixels with the display density and reads the screen width; both go through the
 * given Context's resources.
 */
package com.ixvilia.im.util;

import android.content.Context;

/**
 * dp/px 换算与屏幕尺寸。
 */
public class DisplayUtil {

	/** dp 转 px(四舍五入) */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
