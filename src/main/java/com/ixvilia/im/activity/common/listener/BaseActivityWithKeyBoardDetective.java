/*
 * Gives chat activities a shared title bar and content area, and watches layout passes to tell
 * when the soft keyboard opens or closes. onCreate must run first, because it looks up the title
 * views and the content container that setContentLayout and the title helpers rely on.
 * onGlobalLayout changes isShowKeyboard and fires the after* hooks only on a transition, and it
 * saves each measured height for getKeyboardHeight. The text watcher methods, initSubView and
 * initOther are empty hooks for subclasses, and resume and pause report page views to
 * MobclickAgent.
 */
package com.ixvilia.im.activity.common.listener;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.util.DisplayUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the chat screens: the fragrement_base title bar over the subclass content, plus soft
 * keyboard detection. Subclasses register this activity as the global layout listener of
 * contentView; each layout pass compares the visible window frame with the root height and calls
 * afterShowKeyboard / afterHideKeyboard when the keyboard appears or goes. The last measured
 * keyboard height is kept in the preferences, so the face and more boards can take its size
 * before the keyboard has been shown in this run.
 */
public class BaseActivityWithKeyBoardDetective extends FragmentActivity implements View.OnClickListener, TextWatcher, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Root of the subclass layout. setContentLayout gives it its layout params, onGlobalLayout
     * measures the keyboard through it, and detection is skipped while it is null.
     */
    protected View contentView;

    /** true while the soft keyboard is shown. */
    protected boolean isShowKeyboard = false;

    private LinearLayout contentContainer;
    private View titleView;
    private TextView titleText;
    private ImageButton buttonLeft;
    private Button buttonRight;
    private ImageButton imageButtonRight;

    /** Part of the window hidden while no keyboard is shown (e.g. a navigation bar). */
    private int hiddenHeightWithoutKeyboard = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragrement_base);
        titleView = findViewById(R.id.titleView);
        titleText = (TextView) titleView.findViewById(R.id.base_title_text_center);
        buttonLeft = (ImageButton) titleView.findViewById(R.id.base_title_button_left);
        buttonLeft.setOnClickListener(this);
        buttonRight = (Button) titleView.findViewById(R.id.base_title_text_right);
        buttonRight.setOnClickListener(this);
        imageButtonRight = (ImageButton) titleView.findViewById(R.id.base_title_button_right);
        contentContainer = (LinearLayout) findViewById(R.id.ly_content);
    }

    /**
     * Inflates the layout into the content area below the title. Call after super.onCreate.
     */
    public void setContentLayout(int layoutResource) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own XML params are dropped and replaced
        // below.
        contentView = mInflater.inflate(layoutResource, null);
        // Height 0 with weight 1 makes the content take all the space the other children of the
        // LinearLayout leave over.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        contentView.setLayoutParams(params);
        // Null only if onCreate has not run yet; in that case the view is inflated but never
        // attached.
        if (contentContainer != null) {
            contentContainer.addView(contentView);
        }
    }

    /**
     * 初始化子类的VIEW
     */
    protected void initSubView() {

    }

    /**
     * 初始化其他的内容
     */
    protected void initOther() {

    }

    public void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    public void showTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置title 的内容
     */
    public void setTitle(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * 设置左边的图片按钮; the listener replaces the default finish handling.
     */
    protected void setImageButtonLeft(int buttonRes, View.OnClickListener onClickListener) {
        buttonLeft.setImageResource(buttonRes);
        buttonLeft.setVisibility(View.VISIBLE);
        buttonLeft.setOnClickListener(onClickListener);
    }

    /**
     * 设置右边的图片按钮; the image takes the place of the right text button.
     */
    protected void setImageButtonRight(int buttonRes, View.OnClickListener onClickListener) {
        buttonRight.setVisibility(View.GONE);
        imageButtonRight.setImageResource(buttonRes);
        imageButtonRight.setVisibility(View.VISIBLE);
        imageButtonRight.setOnClickListener(onClickListener);
    }

    /**
     * Height of the soft keyboard in pixels: the last one measured on this device, or 250dp
     * before any was measured.
     */
    protected int getKeyboardHeight() {
        // A stored value wins. On a fresh install the 250dp default is converted to pixels, for
        // example about 750px at density 3.
        return SharedPrefrenceUtil.getInt(this, SharedPrefrenceUtil.KEY_MY_DEVICE_KEYBOARD_HEIGHT,
                DisplayUtil.dip2px(this, 250));
    }

    @Override
    public void onGlobalLayout() {
        if (contentView == null) {
            return;
        }
        Rect visible = new Rect();
        // visible.bottom is the lowest row of the window not covered by system windows such as the
        // keyboard.
        contentView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = contentView.getRootView().getHeight();
        // Example: a root of 1920 with a visible bottom of 1776 gives 144 (a navigation bar); with
        // the keyboard up, a bottom of 1056 gives 864.
        int hiddenHeight = rootHeight - visible.bottom;
        // More than a quarter of the window covered from below counts as a keyboard.
        if (hiddenHeight > rootHeight / 4) {
            if (!isShowKeyboard) {
                isShowKeyboard = true;
                // Subtracts the height hidden without a keyboard, so with the numbers above the
                // stored keyboard height is 864 - 144 = 720. Only the first layout pass after the
                // keyboard appears measures it, so a resize while it stays open is not stored.
                int keyboardHeight = hiddenHeight - hiddenHeightWithoutKeyboard;
                // Saved before the callback, so getKeyboardHeight already returns the new height
                // inside afterShowKeyboard.
                SharedPrefrenceUtil.putInt(this, SharedPrefrenceUtil.KEY_MY_DEVICE_KEYBOARD_HEIGHT, keyboardHeight);
                afterShowKeyboard(keyboardHeight);
            }
        } else {
            // Re-measured on every pass without a keyboard, so a navigation bar that appears or
            // hides is accounted for before the next keyboard opens.
            hiddenHeightWithoutKeyboard = hiddenHeight;
            if (isShowKeyboard) {
                isShowKeyboard = false;
                afterHideKeyboard();
            }
        }
    }

    /**
     * Called once each time the keyboard appears.
     */
    protected void afterShowKeyboard(int keyboardHeight) {

    }

    /**
     * Called once each time the keyboard goes.
     */
    protected void afterHideKeyboard() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        // The right text button also reports here but falls into the default branch and does
        // nothing, unless a subclass overrides onClick.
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
        // Back finishes the activity directly; the super call still runs and its result is
        // returned.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so that MobclickAgent records the session and the page under the
        // concrete subclass name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
