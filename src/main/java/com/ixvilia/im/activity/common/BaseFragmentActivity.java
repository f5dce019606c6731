/*
 * Base activity that puts a shared title bar (center title, left image button, right text and
 * image buttons) above a container into which subclasses inflate their own layout with
 * setContentLayout. onCreate must run first, because it sets the frame layout and looks up the
 * views that the other methods use. It reports page start and end to Umeng analytics on resume and
 * pause. It also offers QQ sharing: initShare creates the Tencent instance and result listener,
 * shareToQQ or a COMMON_SHARE_SUCCESS event starts a share, and onActivityResult passes the result
 * back to that listener.
 */
package com.ixvilia.im.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private LinearLayout contentContainer;
	
	private View baseContainer;
	
	private View contentView;
	
	private ImageButton buttonLeft;
	private Button buttonRight;
	private ImageButton imageButtonRight;
	private TextView titleText;
	
	private View titleView;

  private Tencent qqApi; //qq分享API

  protected IUiListener listener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is setContentView(int), not the View override below, so contentView stays null
		// until setContentLayout or setContentView(View) runs.
		setContentView(R.layout.fragrement_base);
		baseContainer = findViewById(R.id.base_container);
		titleView = findViewById(R.id.titleView);
		titleText = (TextView) titleView.findViewById(R.id.base_title_text_center);
		buttonLeft = (ImageButton) titleView.findViewById(R.id.base_title_button_left);
		buttonLeft.setOnClickListener(this);
		buttonRight = (Button) titleView.findViewById(R.id.base_title_text_right);
		imageButtonRight = (ImageButton)findViewById(R.id.base_title_button_right);
		contentContainer = (LinearLayout) findViewById(R.id.ly_content);
	}

	public void setContentLayout(int layoutResource){
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent drops the root's layout_* attributes, which is why the layout
		// params are set explicitly below.
		contentView = mInflater.inflate(layoutResource, null);
		// Height 0 with weight 1 lets the content take whatever height contentContainer has left
		// after its other children, when that container is vertical.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
		params.weight = 1;
		contentView.setLayoutParams(params);
		// Before onCreate the container is null, so the inflated view is stored but never shown.
		if(contentContainer!=null){
			contentContainer.addView(contentView);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getName());
	}
	
	/**
	 * @return the baseContainer
	 */
	public View getBaseContainer() {
		return baseContainer;
	}

	/**
	 * @param baseContainer the baseContainer to set
	 */
	public void setBaseContainer(View baseContainer) {
		this.baseContainer = baseContainer;
	}

	/**
	 * @return the contentView
	 */
	public View getContentView() {
		return contentView;
	}
	
	/**
	 * Records the view and sets it as the window's content, in place of the layout set in
	 * onCreate.
	 */
	@Override
	public void setContentView(View contentView) {
		this.contentView = contentView;
		super.setContentView(contentView);
	}
	
	/**
	 * @return the contentContainer
	 */
	public LinearLayout getContentContainer() {
		return contentContainer;
	}

	/**
	 * @param contentContainer the contentContainer to set
	 */
	public void setContentContainer(LinearLayout contentContainer) {
		this.contentContainer = contentContainer;
	}

	/**
	 * 设置基类视图的layout
	 * @param view
	 */
	public void setContentLayout(View view){
		// Unlike the int variant, this sets no layout params, so the view keeps whatever params it
		// already has or the container's defaults.
		if(contentContainer!=null){
			contentContainer.addView(view);
		}
	}
	
	/**
	 * @return the buttonLeft
	 */
	public ImageButton getButtonLeft() {
		return buttonLeft;
	}

	/**
	 * @return the buttonRight
	 */
	public Button getButtonRight() {
		return buttonRight;
	}
	
	/**
	 * 获取右侧的图片按钮
	 * @return
	 */
	public ImageButton getImageButtonRight() {
		return imageButtonRight;
	}
	
	public void showImageButtonRight(){
		// Unlike the title methods, this has no null check, so it needs onCreate's lookup to have
		// run.
		imageButtonRight.setVisibility(View.VISIBLE);
	}
	
	public void hideImageButtonRight(){
		imageButtonRight.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏title 
	 */
	public void hideTitle(){
		if(titleView!=null){
			titleView.setVisibility(View.GONE);
		}
	}
	
	public void showTitle(){
		if(titleView!=null){
			titleView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * 设置title 的内容
	 * @param text
	 */
	public void setTitle(String text){
		if(titleText!=null){
			titleText.setText(text);
		}
	}
	
	/**
	 * 设置title 的内容
	 * @param resId
	 */
	public void setTitle(int resId){
		// Like setTitle(String), this does nothing before onCreate has found the title text view.
		if(titleText!=null){
			titleText.setText(getString(resId));
		}
	}
	
	/**
	 * 隐藏左边的按钮
	 */
	public void hideButtonLeft(){
		if(buttonLeft!=null){
			buttonLeft.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏右边的文字按钮
	 */
	public void hideButtonRight(){
		if(buttonRight!=null){
			buttonRight.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_title_button_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes on key down, and the event is still passed on to the framework.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}



  /**
   * 初始化分享
   */
  public void initShare(){
    // Must run before shareToQQ, which does nothing while qqApi is null, and before a share result
    // arrives, because listener is created here too.
    qqApi = Tencent.createInstance("YOUR_QQ_APP_ID",XApplication.getContext());
    listener = new IUiListener() {
      // Each outcome dismisses the loading dialog, which callers may show before sharing, and then
      // shows a short toast.
      @Override
      public void onComplete(Object response) {
        DialogUtil.dismissLodingView();
        Toast.makeText(BaseFragmentActivity.this,"分享成功",Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onError(UiError uiError) {
        DialogUtil.dismissLodingView();
        Toast.makeText(BaseFragmentActivity.this,"分享失败，请重试",Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onCancel() {
        DialogUtil.dismissLodingView();
        Toast.makeText(BaseFragmentActivity.this,"分享取消",Toast.LENGTH_SHORT).show();
      }
    };
  }

  /**
   * 分享到QQ
   * @param summary
   */
  public void shareToQQ(String title,String summary,String targetUrl,String imgUrl){
    Bundle params = new Bundle();
    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
    params.putString(QQShare.SHARE_TO_QQ_TITLE,title);
    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
    if(qqApi!=null){
      qqApi.shareToQQ(this, params, listener);
    }
  }

  /**
   * 收到分享事件后分享到QQ
   * @param shareInfoEvent
   */
  public void onEventMainThread(AmayaEvent.COMMON_SHARE_SUCCESS shareInfoEvent){
    // EventBus calls this only if the activity is registered, which this class does not do itself.
    // Field mapping: "content" is the summary, "jumpUrl" the target link and "url" the image.
    JSONObject jsonObject = shareInfoEvent.data;
    this.shareToQQ(jsonObject.getString("title"),jsonObject.getString("content"),jsonObject.getString("jumpUrl"),jsonObject.getString("url"));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // QQ分享的请求码
      if (requestCode == Constants.REQUEST_QQ_SHARE) {
        // Sends the QQ share result to listener. super still runs so that fragments get their own
        // results.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
      }
      super.onActivityResult(requestCode, resultCode, data);
  }
}
