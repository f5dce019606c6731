/*
 * Each addHeart call adds a new ImageView with one of three heart drawables at the bottom centre.
 * It runs a 200 ms pop-in, then a 2500 ms flight, and removes the view when both end. Many hearts
 * can be in flight at once without views piling up.
 */
package com.ixvilia.im.view.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Layer over a list that floats a heart up from its bottom centre on each addHeart() (the like
 * animation), drifting sideways and fading out.
 */
public class PeriscopeLayout extends RelativeLayout {

    private static final int[] HEARTS = {
            me.ixrelia.library.R.drawable.pl_blue,
            me.ixrelia.library.R.drawable.pl_red,
            me.ixrelia.library.R.drawable.pl_yellow};

    private final Random random = new Random();

    public PeriscopeLayout(Context context) {
        super(context);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(HEARTS[random.nextInt(HEARTS.length)]);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);

        // Pop in.
        AnimatorSet enter = new AnimatorSet();
        enter.playTogether(
                ObjectAnimator.ofFloat(heart, View.ALPHA, 0.2f, 1f),
                ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.2f, 1f),
                ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.2f, 1f));
        enter.setDuration(200);

        // Rise along a sine-shaped sideways drift while fading out.
        final float rise = getHeight() > 0 ? getHeight() * 0.8f : 600;
        // The amplitude lies in [-0.2, 0.2) of the width, e.g. up to about 100 px either way for a
        // 500 px wide layer. The phase picks where on the sine the path begins.
        final float drift = (random.nextFloat() - 0.5f) * getWidth() * 0.4f;
        final float phase = random.nextFloat() * (float) Math.PI;
        ValueAnimator flight = ValueAnimator.ofFloat(0f, 1f);
        flight.setDuration(2500);
        flight.setInterpolator(new AccelerateDecelerateInterpolator());
        flight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // t is the eased fraction, so rising, sideways drift and fading all speed up and
                // slow down together. Alpha starts at 1, where the pop-in ended.
                float t = (Float) animation.getAnimatedValue();
                heart.setTranslationY(-rise * t);
                // Over the flight the sine argument advances by pi, so the sideways offset traces
                // half a wave starting from drift * sin(phase).
                heart.setTranslationX(drift * (float) Math.sin(phase + t * Math.PI));
                heart.setAlpha(1f - t);
            }
        });

        AnimatorSet all = new AnimatorSet();
        all.playSequentially(enter, flight);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        all.start();
    }
}
