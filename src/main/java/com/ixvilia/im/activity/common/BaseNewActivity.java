/*
 * Base activity with a title bar that holds a center title plus a text and an image button on each
 * side, above a content container filled by setContentLayout. onCreate sets the frame and finds
 * those views. Subclasses call initSubView and initOther themselves, and initOther is what makes
 * the left image button finish the activity. onDestroy calls the empty unLoad hook for subclass
 * cleanup. Analytics and QQ sharing work as in BaseFragmentActivity: initShare first, then
 * shareToQQ or a COMMON_SHARE_SUCCESS event, with the result routed through onActivityResult.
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

public class BaseNewActivity extends FragmentActivity implements View.OnClickListener {

  protected View baseContainer;

  protected LinearLayout baseContentContainer;

  protected View contentView;

  private View baseTitleView;
  private TextView baseTitleText;
  private TextView baseButtonLeft;
  private TextView baseButtonRight;

  private ImageView baseImageButtonLeft;
  private ImageView baseImageButtonRight;


  private Tencent qqApi; //qq分享API

  protected IUiListener listener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Views looked up in initView come from this frame, so setContentLayout and the title methods
    // depend on this call having run.
    setContentView(R.layout.common_view_container);
    initView();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unLoad();
  }

  /**
   * 设置XML的内容布局
   *
   * @param layoutId
   */
  public void setContentLayout(int layoutId) {
    // No layout params are set, so the root's layout_* attributes are dropped and the container's
    // defaults apply. baseContentContainer is not null-checked, so this must follow onCreate.
    LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    contentView = mInflater.inflate(layoutId, null);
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

    // The content container is looked up inside baseContainer, not in the title view.
    baseContentContainer = (LinearLayout)baseContainer.findViewById(R.id.common_view_content);
  }

  /**
   * 初始化子类的VIEW
   */
  protected void initSubView(){

  }

  /**
   * 初始化其他的内容
   */
  protected void initOther() {
    baseImageButtonLeft.setOnClickListener(this);
  }

  /**
   * 退出清空内存
   */
  protected void unLoad() {

  }

  /**
   * 隐藏title 包括了分割线
   */
  protected void hideTitle() {
    if (baseTitleView != null) {
      baseTitleView.setVisibility(View.GONE);
    }
  }

  /**
   * 隐藏title的分割线
   */
  protected void hideTitleSplit() {
    if (baseTitleView != null) {
      // Keeps the title bar visible and hides only its common_view_title_split child.
      baseTitleView.findViewById(R.id.common_view_title_split).setVisibility(View.GONE);
    }
  }


  protected void showTitle() {
    if (baseTitleView != null) {
      baseTitleView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 设置title 的内容
   *
   * @param text
   */
  protected void setTitle(String text) {
    if (baseTitleText != null) {
      baseTitleText.setText(text);
    }
  }

  /**
   * 设置title 的内容和文字颜色
   *
   * @param text
   * @param textColor
   */
  protected void setTitle(String text, int textColor) {
    if (baseTitleText != null) {
      baseTitleText.setText(text);
      baseTitleText.setTextColor(textColor);
    }
  }

  /**
   * 设置titleview 的背景颜色
   *
   * @param resId
   */
  protected void setTitleViewBgColor(int resId) {
    if (baseTitleView != null) {
      baseTitleView.setBackgroundResource(resId);
    }
  }

  /**
   * 隐藏左边的图片按钮
   */
  protected void hideButtonLeft() {
    if (baseImageButtonLeft != null) {
      baseImageButtonLeft.setVisibility(View.GONE);
    }
  }

  /**
   * 隐藏右边的图片按钮
   */
  protected void hideImageButtonRight() {
    if (baseImageButtonRight != null) {
      baseImageButtonRight.setVisibility(View.GONE);
    }
  }

  /**
   * 设置左边的图片按钮
   *
   * @param buttonRes
   */
  protected void setImageButtonLeft(int buttonRes, View.OnClickListener onClickListener) {
    // Each side shows either its text button or its image button. Setting one hides the other, so
    // calling setTextButtonLeft later swaps back.
    if(baseButtonLeft!=null&&baseButtonLeft.getVisibility()==View.VISIBLE){
      baseButtonLeft.setVisibility(View.GONE);
    }
    // This replaces the listener, including the finish behavior that initOther sets.
    baseImageButtonLeft.setImageResource(buttonRes);
    baseImageButtonLeft.setVisibility(View.VISIBLE);
    baseImageButtonLeft.setOnClickListener(onClickListener);
  }

  /**
   * 设置左边的文字按钮
   *
   * @param text
   * @param onClickListener
   */
  protected void setTextButtonLeft(String text, View.OnClickListener onClickListener) {
    // Mirror of setImageButtonLeft: the image button is hidden and the text button takes the click
    // listener.
    if(baseImageButtonLeft !=null&&baseImageButtonLeft.getVisibility()==View.VISIBLE){
      baseImageButtonLeft.setVisibility(View.GONE);
    }
    baseButtonLeft.setText(text);
    baseButtonLeft.setVisibility(View.VISIBLE);
    baseButtonLeft.setOnClickListener(onClickListener);
  }

  /**
   * 设置右边的文字按钮
   *
   * @param text
   * @param onClickListener
   */
  protected void setTextButtonRight(String text, View.OnClickListener onClickListener) {
    if(baseImageButtonRight !=null&&baseImageButtonRight.getVisibility()==View.VISIBLE){
      baseImageButtonRight.setVisibility(View.GONE);
    }
    baseButtonRight.setText(text);
    baseButtonRight.setVisibility(View.VISIBLE);
    baseButtonRight.setOnClickListener(onClickListener);
  }

  /**
   * 设置右边的图片按钮
   *
   * @param buttonRes
   */
  protected void setImageButtonRight(int buttonRes, View.OnClickListener onClickListener) {
    if(baseButtonRight!=null&&baseButtonRight.getVisibility()==View.VISIBLE){
      baseButtonRight.setVisibility(View.GONE);
    }
    baseImageButtonRight.setImageResource(buttonRes);
    baseImageButtonRight.setVisibility(View.VISIBLE);
    baseImageButtonRight.setOnClickListener(onClickListener);
  }

  /**
   * Uses the application context, not the activity. shareToQQ does nothing until this has run.
   */
  public void initShare() {
    qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", XApplication.getContext());
    listener = new IUiListener() {
      @Override
      public void onComplete(Object response) {
        DialogUtil.dismissLodingView();
        Toast.makeText(BaseNewActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onError(UiError uiError) {
        DialogUtil.dismissLodingView();
        Toast.makeText(BaseNewActivity.this, "分享失败，请重试", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onCancel() {
        DialogUtil.dismissLodingView();
        Toast.makeText(BaseNewActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
      }
    };
  }

  /**
   * 分享到QQ
   *
   * @param title
   * @param summary
   * @param targetUrl
   * @param imgUrl
   */
  public void shareToQQ(String title, String summary, String targetUrl, String imgUrl) {
    Bundle params = new Bundle();
    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
    params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
    if (qqApi != null) {
      qqApi.shareToQQ(this, params, listener);
    }
  }

  /**
   * 收到分享事件后分享到QQ
   *
   * @param shareInfoEvent
   */
  public void onEventMainThread(AmayaEvent.COMMON_SHARE_SUCCESS shareInfoEvent) {
    // Called by EventBus only after a subclass registers this activity. "content" becomes the
    // summary, "jumpUrl" the target link and "url" the image.
    JSONObject jsonObject = shareInfoEvent.data;
    this.shareToQQ(jsonObject.getString("title"), jsonObject.getString("content"), jsonObject.getString("jumpUrl"), jsonObject.getString("url"));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // QQ分享的请求码
    if (requestCode == Constants.REQUEST_QQ_SHARE) {
      // Passes the QQ share result to listener, which initShare sets. super still runs for
      // fragment results.
      Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }


  @Override
  public void onClick(View v) {
      // Only the left image button is handled here, and only once initOther or a subclass has set
      // this activity as its listener.
      if (R.id.common_view_title_button_image_left==v.getId()){
        this.finish();
      }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes on key down, and the event is then still passed on to the framework.
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    MobclickAgent.onPageStart(getClass().getName());
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
    MobclickAgent.onPageEnd(getClass().getName());
  }

  /**
   * onStart, onRestart and onStop only delegate to the framework. Subclasses can override them but
   * must still call super.
   */
  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
