/*
 * Builds a base screen from a shared container layout that has a title bar and a content area;
 * subclasses add their own layout with setContentLayout and change the bar through the protected
 * title and button helpers. QQ sharing works in two steps. First, initShare creates the Tencent
 * instance and a result listener. Then shareToQQ or a share event starts a share, and
 * onActivityResult passes the returned result to that same listener. Each resume and pause is
 * reported to Umeng analytics, and the back key or the left image button closes the screen.
 */
package com.ixvilia.im.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.util.DialogUtil;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

public class BaseNewFragmentActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Holds the layout most recently inflated by setContentLayout, and stays null until that
	 * method is called.
	 */
	protected View contentView;
	protected View baseContainer;
	protected LinearLayout baseContentContainer;
	private View baseTitleView;
	private TextView baseTitleText;
	private TextView baseButtonLeft;
	private ImageView baseImageButtonLeft;
	private TextView baseButtonRight;
	private ImageView baseImageButtonRight;
	/**
	 * Stays null until initShare runs; the same instance is passed to shareToQQ and to
	 * onActivityResultData, so one set of callbacks handles the share outcome.
	 */
	protected IUiListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The container must be set before initView, because every findViewById there searches
		// this layout; the helpers below depend on those bindings existing from onCreate onward.
		setContentView(R.layout.common_view_container);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unLoad();
	}

	/**
	 * Can only be called after onCreate has bound baseContentContainer. Inflating with a null
	 * parent ignores the layout's root layout_* attributes, and calling this twice stacks both
	 * layouts in the LinearLayout.
	 */
	public void setContentLayout(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(layoutId, null);
		if (contentView != null) {
			baseContentContainer.addView(contentView);
		}
	}

	private void initView() {
		baseContainer = findViewById(R.id.common_view_container);
		baseTitleView = findViewById(R.id.common_view_title);
		baseTitleText = (TextView) baseTitleView.findViewById(R.id.common_view_title_text_center);
		baseButtonLeft = (TextView) baseTitleView.findViewById(R.id.common_view_title_button_text_left);
		baseImageButtonLeft = (ImageView) baseTitleView.findViewById(R.id.common_view_title_button_image_left);
		baseButtonRight = (TextView) baseTitleView.findViewById(R.id.common_view_title_button_text_right);
		baseImageButtonRight = (ImageView) baseTitleView.findViewById(R.id.common_view_title_button_image_right);
		baseContentContainer = (LinearLayout) baseContainer.findViewById(R.id.common_view_content);
	}

	protected void initSubView() {
	}

	/**
	 * Nothing in this class calls this method, so the left image button closes the screen only if
	 * a subclass calls it (or calls super when overriding it).
	 */
	protected void initOther() {
		baseImageButtonLeft.setOnClickListener(this);
	}

	/**
	 * Hook that runs from onDestroy after the framework's own teardown.
	 */
	protected void unLoad() {
	}

	protected void hideTitle() {
		if (baseTitleView != null) {
			baseTitleView.setVisibility(View.GONE);
		}
	}

	protected void hideTitleSplit() {
		if (baseTitleView != null) {
			// Hides only the divider inside the title bar; the rest of the bar stays visible.
			View splitView = baseTitleView.findViewById(R.id.common_view_title_split);
			splitView.setVisibility(View.GONE);
		}
	}

	protected void showTitle() {
		if (baseTitleView != null) {
			baseTitleView.setVisibility(View.VISIBLE);
		}
	}

	protected void setTitle(String title) {
		if (baseTitleText != null) {
			baseTitleText.setText(title);
		}
	}

	protected void setTitle(String title, int color) {
		if (baseTitleText != null) {
			baseTitleText.setText(title);
			baseTitleText.setTextColor(color);
		}
	}

	/**
	 * Takes a drawable or colour resource id, not a packed colour value.
	 */
	protected void setTitleViewBgColor(int id) {
		if (baseTitleView != null) {
			baseTitleView.setBackgroundResource(id);
		}
	}

	protected void hideButtonLeft() {
		if (baseImageButtonLeft != null) {
			baseImageButtonLeft.setVisibility(View.GONE);
		}
	}

	protected void hideImageButtonRight() {
		if (baseImageButtonRight != null) {
			baseImageButtonRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the left slot from image to text. The click handler here is the caller's own, so
	 * the default finish-on-tap of the image button does not apply.
	 */
	protected void setTextButtonLeft(String text, View.OnClickListener onClickListener) {
		if (baseImageButtonLeft != null && baseImageButtonLeft.getVisibility() == View.VISIBLE) {
			baseImageButtonLeft.setVisibility(View.GONE);
		}
		baseButtonLeft.setText(text);
		baseButtonLeft.setVisibility(View.VISIBLE);
		baseButtonLeft.setOnClickListener(onClickListener);
	}

	/**
	 * Works like the left-side version; the right image is hidden only if it is currently visible.
	 */
	protected void setTextButtonRight(String text, View.OnClickListener onClickListener) {
		if (baseImageButtonRight != null && baseImageButtonRight.getVisibility() == View.VISIBLE) {
			baseImageButtonRight.setVisibility(View.GONE);
		}
		baseButtonRight.setText(text);
		baseButtonRight.setVisibility(View.VISIBLE);
		baseButtonRight.setOnClickListener(onClickListener);
	}

	private Tencent qqApi;

	/**
	 * Must run before shareToQQ, or that call does nothing. Each of the three callbacks closes the
	 * loading view from DialogUtil and shows a short toast with the outcome.
	 */
	public void initShare() {
		qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", XApplication.getContext());
		listener = new IUiListener() {

			@Override
			public void onComplete(Object response) {
				DialogUtil.dismissLodingView();
				Toast.makeText(BaseNewFragmentActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(UiError uiError) {
				DialogUtil.dismissLodingView();
				Toast.makeText(BaseNewFragmentActivity.this, "分享失败，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				DialogUtil.dismissLodingView();
				Toast.makeText(BaseNewFragmentActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
			}

		};
	}

	/**
	 * Puts the four share fields into a Bundle under the QQShare keys. The share is sent only when
	 * initShare has created qqApi.
	 */
	public void shareToQQ(String title, String summary, String url, String image) {
		Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, image);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		if (null != qqApi)
			qqApi.shareToQQ(this, params, listener);
	}

	/**
	 * Uses EventBus's main-thread handler naming. Fields from the event's JSON are mapped as
	 * follows: content becomes the summary, jumpUrl the target link, and url the image.
	 */
	public void onEventMainThread(AmayaEvent.COMMON_SHARE_SUCCESS shareinfo) {
		JSONObject data = shareinfo.data;
		shareToQQ(data.getString("title"), data.getString("content"), data.getString("jumpUrl"), data.getString("url"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the QQ share request code goes to the Tencent SDK; super still receives every
		// result.
		if (requestCode == Constants.REQUEST_QQ_SHARE) {
			Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (R.id.common_view_title_button_image_left == v.getId()) {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the screen on back, then still passes the key to super and returns its result.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pages are named by the runtime class, so each subclass is tracked as its own page;
		// onPause ends the same name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getName());
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onStop() {
		super.onStop();
	}
}
