/*
 * Wraps ViewPager so that an IllegalArgumentException thrown while deciding touch interception
 * counts as no interception, which leaves the event to the child view.
 */
package com.ixvilia.im.activity.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoBrowerViewPager extends ViewPager {
	
	public PhotoBrowerViewPager(Context context) {
		super(context);
	}

	public PhotoBrowerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		try {
			intercept = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// swallow touch events the pager cannot handle instead of crashing
			intercept = false;
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Passes the event through unchanged; only interception is guarded.
		return super.onTouchEvent(event);
	}
}
