/*
 * A full-screen popup that shows a rotating image above a caption. The constructor inflates
 * loading_page, starts loading_rotate on the image, sets the caption to text, and sizes the window
 * to match its parent; the caller still has to show it.
 */
package com.ixvilia.im.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvilia.im.R;

/**
 * 重写等待页面
 */
//加载页面
public class LoadingPage extends PopupWindow {

    private Context context;
    private final View content;
    private String string;

    public LoadingPage(Context context, String text) {
        super(context);
        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        content=layoutInflater.inflate(R.layout.loading_page,null);
        ImageView loadingImage= (ImageView) content.findViewById(R.id.loading_image);
        TextView loadingText= (TextView) content.findViewById(R.id.loading_text);
        Animation animation= AnimationUtils.loadAnimation(context,R.anim.loading_rotate);
        loadingImage.startAnimation(animation);
        loadingText.setText(text);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup can take focus and key input while it is shown.
        setFocusable(true);
        // ARGB colour, mostly opaque black, so the screen below shows only faintly.
        ColorDrawable background = new ColorDrawable(0xd0000000);
        setBackgroundDrawable(background);

    }


}
