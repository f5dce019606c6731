/*
 * Shows text in one shared Toast, created once from the application context and placed 48dp above
 * the bottom edge. Each show call builds a new white 16sp TextView with 10dp padding and a
 * drawable background. It swaps that view into the shared toast, sets short or long duration and
 * shows it. release clears the shared reference.
 */
package com.ixvilia.im.util;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;

public class ToastUtil {
	/**
	 * Created during class initialization, so XApplication's context must exist before ToastUtil
	 * is first used.
	 */
	private static Toast toast = new Toast(XApplication.getContext());
	static {
		toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.dip2px(XApplication.getContext(),48));
	}

	public static void show(int resId, boolean shortShow) {
		TextView tv = new TextView(XApplication.getContext());
		int padding = DisplayUtil.dip2px(XApplication.getContext(),10);
		tv.setPadding(padding, padding, padding, padding);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setBackgroundResource(R.drawable.loading_icon);
		toast.setView(tv);
		// shortShow true gives LENGTH_SHORT; false gives LENGTH_LONG.
		toast.setDuration(shortShow ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		tv.setText(resId);
		toast.show();
	}

	public static void show(String text, boolean shortShow) {
		TextView tv = new TextView(XApplication.getContext());
		int padding = DisplayUtil.dip2px(XApplication.getContext(),10);
		tv.setPadding(padding, padding, padding, padding);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setBackgroundResource(R.drawable.loading_icon);
		toast.setView(tv);
		toast.setDuration(shortShow ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		tv.setText(text);
		toast.show();
	}
	
	public static void release() {
		toast = null;
	}
}
