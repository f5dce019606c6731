/*
 * Gives fragments a shared frame: a title bar with a centre text and icon, a left icon button, a
 * right text button and a right icon button, above a LinearLayout that holds each screen's own
 * content. onCreateView fills the view fields, and the title, content and hide helpers act on
 * them. Those helpers skip their work while the fields are still null, so calls made before
 * onCreateView have no visible effect. onResume and onPause report page start and end to Umeng
 * analytics under the runtime class name, so each subclass is counted as its own page.
 */
package com.ixvilia.im.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment{
	private View container;
    private View titleView;// 顶部主view
    private View contentView;// 内容主view
    private Button buttonRight;// 右侧按钮
    private TextView titleTextView;// 中间标题
    private ImageView titleIconView;
    private ImageButton iconButtonLeft;// 左侧按钮
    private ImageButton iconButtonRight;
    private LinearLayout contentContainer;// 内容容器
    public View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent is passed only so the layout gets its layout params; attachToRoot is false
        // because the fragment manager adds the returned view itself.
        this.container = inflater.inflate(R.layout.fragrement_base, container, false);
        titleView = this.container.findViewById(R.id.titleView);
        titleTextView = (TextView) this.container.findViewById(R.id.base_title_text_center);
        titleIconView = (ImageView) this.container.findViewById(R.id.base_title_icon_center);
        iconButtonLeft = (ImageButton) this.container.findViewById(R.id.base_title_button_left);
        buttonRight = (Button) this.container.findViewById(R.id.base_title_text_right);
        iconButtonRight = (ImageButton) this.container.findViewById(R.id.base_title_button_right);
        contentContainer = (LinearLayout) this.container.findViewById(R.id.ly_content);
        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name comes from getClass(), so a subclass reports its own name, and it pairs
        // with the onPageEnd call in onPause.
        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 方法名：setContentLayout
     * <p>
     * 功能：根据layout的id设置view
     * <p>
     *
     * @param layoutId
     */
    public View setContentLayout(int layoutId) {
        // Each call appends another view to the content container and leaves earlier content in
        // place, so calling it twice stacks two layouts.
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout's own root layout params are dropped, which is why
        // MATCH_PARENT params are set on the next lines.
        contentView = mLayoutInflater.inflate(layoutId, null);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(mLayoutParams);
        // Before onCreateView the view is still inflated, stored and returned, but it is not
        // attached to anything.
        if (contentContainer != null) {
            contentContainer.addView(contentView);
        }
        return contentView;
    }

    /**
     * 方法名：setContentLayout
     * <p>
     * 功能：直接添加view
     * <p>
     *
     * @param view
     */
    public void setContentLayout(View view) {
        if (contentContainer != null) {
            contentContainer.addView(view);
        }
    }


    /**
     * 方法名：setTitle(String titles, int mipmapSource)
     * <p>
     * 功能：设置标题名字和图片
     * <p>
     *
     * @param titles
     * @param mipmapSource
     */
    public void setTitle(String titles, int mipmapSource) {
        if (titleTextView != null) {
            titleTextView.setText(titles);
            titleIconView.setImageResource(mipmapSource);
            titleIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getString resolves the resource through the attached context, so the fragment must be
     * attached when this is called.
     */
    public void setTitle(int titleResId) {
        if (titleTextView != null) {
            titleTextView.setText(getString(titleResId));
        }
    }

    /**
     * 方法名：setTitle(String titles)
     * <p>
     * 功能：设置标题名字
     * <p>
     *
     * @param titles
     */
    public void setTitle(String titles) {
        if (titleTextView != null) {
            titleTextView.setText(titles);
        }
    }

    /**
     * 方法名：hideTitleView
     * <p>
     * 功能：隐藏主标题
     * <p>
     */
    public void hideTitleView() {
        // Hides only the title bar and keeps the content, while hide_titleView hides the whole
        // root view.
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 方法名：hidebtn_left
     * <p>
     * 功能：隐藏左侧按钮
     * <p>
     */
    public void hidebtn_left() {
        if (iconButtonLeft != null) {
            iconButtonLeft.setVisibility(View.GONE);
        }
    }

    /**
     * 方法名：hidebtn_right
     * <p>
     * 功能：隐藏右侧按钮
     * <p>
     */
    public void hidebtn_right() {
        // Affects only the right text button; the right icon button keeps its visibility.
        if (buttonRight != null) {
            buttonRight.setVisibility(View.GONE);
        }
    }

    /**
     * 方法名：hide_titleView
     * <p>
     * 功能：隐藏整个根视图
     * <p>
     */
    public void hide_titleView() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
