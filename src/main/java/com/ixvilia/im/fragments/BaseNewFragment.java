/*
 * Gives fragments a frame that has a title bar above a content LinearLayout. Each side of the bar
 * holds a text button and an image button. The setters keep at most one of the two visible on a
 * side by hiding the other before they show theirs. initSubView, initOther and unLoad are empty
 * hooks for subclasses. Of these, only unLoad is called here, from onDestroyView. onClick is also
 * empty, so a subclass may pass the fragment itself as the listener and override it.
 */
package com.ixvilia.im.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.im.R;

public class BaseNewFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Holds the view found by the common_view_container id inside the inflated layout, which
	 * onCreateView returns; it is protected so subclasses can reach it.
	 */
	protected View baseContainer;
	private View baseTitleView;
	private View contentView;
	private TextView baseTitleText, baseButtonLeft, baseButtonRight;
	private ImageView baseImageButtonLeft, baseImageButtonRight;
	private LinearLayout baseContentContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		baseContainer = inflater.inflate(R.layout.common_view_container, container,false);
		// The field is replaced by the lookup result; findViewById also matches the inflated root
		// itself when the root carries this id.
		baseContainer = baseContainer.findViewById(R.id.common_view_container);
		baseTitleView = baseContainer.findViewById(R.id.common_view_title);
		// These lookups search only inside the title view, so the button ids must sit under
		// common_view_title.
		baseTitleText = (TextView)baseTitleView.findViewById(R.id.common_view_title_text_center);
		baseButtonLeft = (TextView)baseTitleView.findViewById(R.id.common_view_title_button_text_left);
		baseImageButtonLeft = (ImageView)baseTitleView.findViewById(R.id.common_view_title_button_image_left);
		baseButtonRight = (TextView)baseTitleView.findViewById(R.id.common_view_title_button_text_right);
		baseImageButtonRight = (ImageView)baseTitleView.findViewById(R.id.common_view_title_button_image_right);
		baseContentContainer = (LinearLayout)baseContainer.findViewById(R.id.common_view_content);
		// The left image button starts hidden; it shows again only through setImageButtonLeft.
		baseImageButtonLeft.setVisibility(View.GONE);
		return baseContainer;
	}
	
	/**
	 * 初始化子View等
	 */
	protected void initSubView(){}
	
	/**
	 * 初始化其他的,如数据初始化
	 */
	protected void initOther(){}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unLoad runs after the base class has torn down the view, which gives subclasses one
		// place to release what they set up.
		unLoad();
	}
	
	/**
	 * 退出时调用
	 */
	protected void unLoad(){}
	
	/**
	 * 方法名：setContentLayout
	 * <p>
	 * 功能：根据layout的id设置view
	 * <p>
	 * @param layoutId
	 */
	public View setContentLayout(int layoutId){
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the layout's root params are dropped. No params are set here, so the
		// container applies its default LinearLayout params, and repeated calls append more views.
		contentView = mLayoutInflater.inflate(layoutId, null);
		if(contentView != null){
			baseContentContainer.addView(contentView);
		}
		return contentView;
	}
	
	/**
	 * 方法名：hideTitle
	 * <p>
	 * 功能：隐藏主标题
	 * <p>
	 */
	protected void hideTitle(){
		if(baseTitleView != null){
			baseTitleView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 方法名：showTitle
	 * <p>
	 * 功能：显示主标题
	 * <p>
	 */
	protected void showTitle(){
		if(baseTitleView != null){
			baseTitleView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 方法名：setTitle
	 * <p>
	 * 功能：设置主标题
	 * <p>
	 */
	protected void setTitle(String title){
		if(baseTitleText != null){
			baseTitleText.setText(title);
		}
	}
	
	/**
	 * 方法名：hideButtonLeft
	 * <p>
	 * 功能：隐藏左侧的图片按钮
	 * <p>
	 */
	protected void hideButtonLeft(){
		if(baseImageButtonLeft != null){
			baseImageButtonLeft.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 方法名：hideImageButtonRight
	 * <p>
	 * 功能：隐藏右上的图片按钮
	 * <p>
	 */
	protected void hideImageButtonRight(){
		if(baseImageButtonRight != null){
			baseImageButtonRight.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 方法名：setTextButtonLeft
	 * <p>
	 * 功能：设置左侧文字按钮
	 * <p>
	 * @param btname 按钮名称
	 * @param onClickListener 监听
	 */
	protected void setTextButtonLeft(String btname, View.OnClickListener onClickListener){
		// The text button takes the left slot, so a visible image button there is hidden first.
		if(baseImageButtonLeft != null && baseImageButtonLeft.getVisibility() == View.VISIBLE){
			baseImageButtonLeft.setVisibility(View.GONE);
		}
		baseButtonLeft.setText(btname);
		baseButtonLeft.setVisibility(View.VISIBLE);
		baseButtonLeft.setOnClickListener(onClickListener);
	}
	
	/**
	 * 方法名：setTextButtonRight
	 * <p>
	 * 功能：设置右侧的文字按钮
	 * <p>
	 * @param btname 按钮名称
	 * @param onClickListener 监听
	 */
	protected void setTextButtonRight(String btname, View.OnClickListener onClickListener){
		if(baseImageButtonRight != null && baseImageButtonRight.getVisibility() == View.VISIBLE){//下面的统一处理， 设置不能同时设置左右两边的可视图片和文字
			baseImageButtonRight.setVisibility(View.GONE);
		}
		baseButtonRight.setText(btname);
		// Labels longer than two characters drop to 12 sp, so a two-character label keeps its size
		// and a three-character one shrinks. The size is never reset, so a later shorter label
		// stays at 12 sp.
		if(btname.length()>2){
			baseButtonRight.setTextSize(12);
		}
		baseButtonRight.setVisibility(View.VISIBLE);
		baseButtonRight.setOnClickListener(onClickListener);
	}
	
	/**
	 * 方法名：setTextButtonRight
	 * <p>
	 * 功能：设置右侧的文字按钮
	 * <p>
	 * @param btname 按钮名称
	 * @param textColor 字体颜色
	 * @param onClickListener 监听
	 */
	protected void setTextButtonRight(String btname, int textColor, View.OnClickListener onClickListener){
		if(baseImageButtonRight != null && baseImageButtonRight.getVisibility() == View.VISIBLE){//下面的统一处理， 设置不能同时设置左右两边的可视图片和文字
			baseImageButtonRight.setVisibility(View.GONE);
		}
		baseButtonRight.setText(btname);
		if(btname.length()>2){
			baseButtonRight.setTextSize(12);
		}
		// textColor is a packed colour value passed straight to setTextColor, not a colour
		// resource id.
		baseButtonRight.setTextColor(textColor);
		baseButtonRight.setVisibility(View.VISIBLE);
		baseButtonRight.setOnClickListener(onClickListener);
	}
	
	/**
	 * 方法名：setImageButtonRight
	 * <p>
	 * 功能：设置标题右侧的图片按钮
	 * <p>
	 * @param mipmapSource 图片地址
	 * @param onClickListener 监听
	 */
	protected void setImageButtonRight(int mipmapSource, View.OnClickListener onClickListener){
		// The image button takes the right slot, so a visible text button there is hidden first.
		if(baseButtonRight != null && baseButtonRight.getVisibility() == View.VISIBLE){
			baseButtonRight.setVisibility(View.GONE);
		}
		baseImageButtonRight.setImageResource(mipmapSource);
		baseImageButtonRight.setVisibility(View.VISIBLE);
		baseImageButtonRight.setOnClickListener(onClickListener);
	}
	
	/**
	 * 方法名：setImageButtonLeft
	 * <p>
	 * 功能：设置标题左侧的图片按钮
	 * <p>
	 * @param mipmapSource 图片地址
	 * @param onClickListener 监听
	 */
	protected void setImageButtonLeft(int mipmapSource, View.OnClickListener onClickListener){
		// The same swap as on the right: a visible left text button is hidden before the image is
		// shown.
		if(baseButtonLeft != null && baseButtonLeft.getVisibility() == View.VISIBLE){
			baseButtonLeft.setVisibility(View.GONE);
		}
		baseImageButtonLeft.setImageResource(mipmapSource);
		baseImageButtonLeft.setVisibility(View.VISIBLE);
		baseImageButtonLeft.setOnClickListener(onClickListener);
	}
}
