/*
 * A horizontal row with a label that takes the free width and an on/off ToggleButton at the right,
 * built in code by init from every constructor. The toggle starts on and copies this view's id.
 * Its changes go to ToggleChangeListener along with this view's id, so one listener can tell
 * several rows apart. Only the two-argument constructor reads the MsgNoticeView styleable for the
 * label text.
 */
package com.ixvilia.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.DisplayUtil;
import com.ixvilia.im.util.MyLog;

/**
 * 带开关的消息提醒设置视图
 */
public class MsgNoticeView extends LinearLayout implements
		ToggleButton.OnToggleChanged {
	private final String TAG = getClass().getSimpleName();

	TextView textView;
	ToggleButton iconView;

	private ToggleChangeListener toggleChangeListener;

	public MsgNoticeView(Context context) {
		super(context);
		init(context);
	}

	public MsgNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initAttrs(context, attrs, R.attr.MsgNoticeView);
	}

	public MsgNoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MsgNoticeView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MsgNoticeView, defStyle, 0);
		try {
			// Index 0 of the styleable is the label string; without it the label shows
			// R.string.text_done.
			int stringId = a.getResourceId(0, R.string.text_done);
			textView.setText(stringId);
		} finally {
			// recycle is in finally, so the TypedArray is returned even if setText throws.
			a.recycle();
		}
	}

	private void init(Context context) {
		int padding = DisplayUtil.dip2px(XApplication.getContext(), 10);
		// 10dp padding on the left, top and bottom, and none on the right, where the toggle's own
		// margin applies.
		setPadding(padding, padding, 0, padding);

		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LinearLayout.LayoutParams labelParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weight 1 makes the label take all the width the toggle does not use.
		labelParams.weight = 1;
		addView(textView, labelParams);

		iconView = new ToggleButton(context, null);
		MyLog.i(TAG, "--getId.." + getId());
		// The toggle takes whatever id this view holds at construction time.
		iconView.setId(this.getId());
		iconView.setOnToggleChanged(this);
		iconView.setToggleOn();

		int toggleWidth = DisplayUtil.dip2px(XApplication.getContext(), 50);
		int toggleHeight = DisplayUtil.dip2px(XApplication.getContext(), 25);

		LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(
				toggleWidth, toggleHeight);
		toggleParams.gravity = Gravity.RIGHT;
		// rightMargin is 10 raw pixels, not converted from dp.
		toggleParams.rightMargin = 10;
		addView(iconView, toggleParams);

	}

	@Override
	public void onToggle(boolean on) {
		if (toggleChangeListener != null) {
			// Reports the row's current id rather than the toggle's.
			toggleChangeListener.onToggle(this.getId(), on);
		}

	}

	public void setToggleChangeListener(ToggleChangeListener toggleChangeListener) {
		this.toggleChangeListener = toggleChangeListener;
	}

	public boolean isToggleOn() {
		return iconView.isToggleOn();
	}

	public void setToggleOn(boolean isOn) {
		if (isOn) {
			iconView.setToggleOn();
		} else {
			iconView.setToggleOff();
		}

	}

	public interface ToggleChangeListener {
		void onToggle(int id, boolean on);
	}

}
