package com.ixvilia.im;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 基类Activity
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    private View baseContainer;

    private ImageButton buttonLeft;

    private Button buttonRight;

    private ImageButton imageButtonRight;

    private TextView titleText;

    private View titleView;

    private View contentView;

    private LinearLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragrement_base);
        baseContainer = findViewById(R.id.base_container);
        titleView = findViewById(R.id.titleView);
        titleText = (TextView) titleView
                .findViewById(R.id.base_title_text_center);
        buttonLeft = (ImageButton) titleView
                .findViewById(R.id.base_title_button_left);
        buttonLeft.setOnClickListener(this);
        buttonRight = (Button) titleView
                .findViewById(R.id.base_title_text_right);
        imageButtonRight = (ImageButton) findViewById(R.id.base_title_button_right);

        contentContainer = (LinearLayout) findViewById(R.id.ly_content);
    }

    public void setContentLayout(int resId) {
        contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(resId, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;

        contentView.setLayoutParams(layoutParams);

        if (contentContainer != null) {
            contentContainer.addView(contentView);
        }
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

    public View getBaseContainer() {
        return baseContainer;
    }

    public void setBaseContainer(View baseContainer) {
        this.baseContainer = baseContainer;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void setContentView(View contentView) {
        this.contentView = contentView;
        super.setContentView(contentView);
    }

    public LinearLayout getContentContainer() {
        return contentContainer;
    }

    public void setContentContainer(LinearLayout contentContainer) {
        this.contentContainer = contentContainer;
    }


    public void setContentLayout(View view) {
        if (contentContainer != null) {
            contentContainer.addView(view);
        }
    }


    public ImageButton getButtonLeft() {
        return buttonLeft;
    }

    public Button getButtonRight() {
        return buttonRight;
    }

    public ImageButton getImageButtonRight() {
        return imageButtonRight;
    }


    public void showImageButtonRight() {
        imageButtonRight.setVisibility(View.VISIBLE);
    }

    public void hideImageButtonRight() {
        imageButtonRight.setVisibility(View.GONE);
    }


    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setTitle(int resId) {
        if (titleText != null) {
            titleText.setText(getString(resId));
        }
    }

    public void hideButtonLeft() {
        if (buttonLeft != null) {
            buttonLeft.setVisibility(View.GONE);
        }
    }

    public void hideButtonRight() {
        if (buttonRight != null) {
            buttonRight.setVisibility(View.GONE);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_title_button_left:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            res = false;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
}
