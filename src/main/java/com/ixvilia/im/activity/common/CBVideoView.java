/*
 * Sizes a VideoView to the width set through setmVideoWidth and scales the offered height by the
 * same relative gap between the offered width and that width.
 */
package com.ixvilia.im.activity.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CBVideoView extends VideoView{

	private int mVideoWidth = 0;
	public CBVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CBVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CBVideoView(Context context) {
		super(context);
	}

	public void setmVideoWidth(int mVideoWidth) {
		this.mVideoWidth = mVideoWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Whatever super measures is overwritten by setMeasuredDimension below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		double ratio;
		int destWidth = mVideoWidth;
		if (width > destWidth) {// 视频宽度参数大于视频原生宽度
			// Example: an offered 1080x600 with mVideoWidth 720 gives a ratio of 0.5 and a result
			// of 720x300.
			ratio = (double) (width - destWidth) / destWidth;
			// 压缩为原生宽度
			width = destWidth;
			// 显示高度也按权重相应压缩
			height = (int) (height * (1 - ratio));
		} else {
			// Example: an offered 360x600 with mVideoWidth 720 gives a ratio of 0.5 and a result
			// of 720x900.
			ratio = (double) (destWidth - width) / destWidth;
			// 拉伸为原生宽度
			width = destWidth;
			// 显示高度也按权重相应放大
			height = (int) (height * (1 + ratio));
		}

		setMeasuredDimension(width, height);
	}
}
