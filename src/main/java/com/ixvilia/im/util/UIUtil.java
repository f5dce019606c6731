/*
 * Turns HTML chat text into a Spannable whose links post an event on the default EventBus instead
 * of opening the URL.
 */
package com.ixvilia.im.util;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.ixvilia.im.model.AmayaEvent;

import de.greenrobot.event.EventBus;

/**
 * 界面文本工具。
 */
public class UIUtil {

	/**
	 * 把 html 转成可显示的文本，其中每个链接点击时不打开浏览器，而是发出
	 * AmayaEvent.CHAT_HTML_MESSAGE_CLICK(链接地址)，由聊天界面处理跳转。
	 * TextView 需设置 LinkMovementMethod 才能响应点击。
	 */
	public static CharSequence getClickableHtml(String html) {
		// Null html is treated as empty and gives an empty result.
		SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
		URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			int start = builder.getSpanStart(urlSpan);
			int end = builder.getSpanEnd(urlSpan);
			int flags = builder.getSpanFlags(urlSpan);
			final String url = urlSpan.getURL();
			// The URLSpan is removed so its own click handling does not run as well. The
			// replacement keeps the same start, end and flags, so the same text stays linked.
			builder.removeSpan(urlSpan);
			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					EventBus.getDefault().post(new AmayaEvent.CHAT_HTML_MESSAGE_CLICK(url));
				}
			}, start, end, flags);
		}
		return builder;
	}
}
