/*
 * Builds a settings-style row in code: a small leading gap, an optional icon, the title, an
 * optional warning text in its own color, and a non-clickable arrow image at the right end. Empty
 * Views with zero width and weights 0.05, 0.1 and 3 split the leftover width between the pieces.
 * Styled attributes supply the icon, title, warning text and warning color. Without attrs, only
 * the empty title view and the arrow appear besides the spacers. callOnClick sets a highlight
 * background before running the listener.
 */
package com.ixvilia.im.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.util.DisplayUtil;

public class TabAction extends LinearLayout {

    public TabAction(Context context) {
        super(context);
        init(context, null);
    }

    public TabAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Drawable icon = null;
        String title = null;
        String warningText = null;
        int warningTextColor = 0xffff0000;
        if(attrs!=null) {
            @SuppressLint("ResourceType")
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabAction);
            // Attributes are read by position: drawable, title, warning text and then color. When
            // attrs is null, the same default color, opaque red, is used.
            icon = typedArray.getDrawable(0);
            title = typedArray.getString(1);
            warningText = typedArray.getString(2);
            warningTextColor = typedArray.getInteger(3,0xffff0000);
        }

        View leadSpacer = new View(context);
        // Example: with no warning the spacers weigh 0.05 + 0.1 + 3 = 3.15, so the title spacer
        // gets about 95% of the spare width. With a warning, two spacers of weight 3 each get
        // about 49% of it.
        leadSpacer.setLayoutParams(new LayoutParams(0, 1, 0.05f));
        addView(leadSpacer);

        if(icon!=null) {
            ImageView imageView = new ImageView(context);
            // Plain ViewGroup.LayoutParams, so the icon gets no weight and keeps its own size.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setImageDrawable(icon);
            addView(imageView);
        }

        View iconSpacer = new View(context);
        iconSpacer.setLayoutParams(new LayoutParams(0, 1, 0.1f));
        addView(iconSpacer);

        TextView textView = new TextView(context);
        textView.setText(title);
        // With no unit given, the size is in sp.
        textView.setTextSize(16);
        addView(textView);

        View titleSpacer = new View(context);
        titleSpacer.setLayoutParams(new LayoutParams(0, 1, 3.f));
        addView(titleSpacer);

        // The warning and its spacer are added only when the warning attribute is present.
        if(warningText!=null){
            TextView warningView = new TextView(context);
            warningView.setText(warningText);
            warningView.setTextColor(warningTextColor);
            addView(warningView);


            View warningSpacer = new View(context);
            warningSpacer.setLayoutParams(new LayoutParams(0, 1, 3.f));
            addView(warningSpacer);
        }



        ImageButton button = new ImageButton(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setImageResource(R.mipmap.icon_nextpage);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        // 5dp right margin keeps the arrow off the row's edge.
        params.setMargins(0,0,DisplayUtil.dip2px(context,5),0);
        button.setLayoutParams(params);

        // Not clickable, so touches on the arrow are left for the row to handle.
        button.setClickable(false);
        addView(button);
    }

    @Override
    public boolean callOnClick() {
        // The highlight is set on each programmatic click and is not cleared here.
        setBackgroundResource(R.drawable.item_action_background);
        return super.callOnClick();
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Passes straight to LinearLayout; the override adds no behavior.
        super.setOnClickListener(l);
    }
}
