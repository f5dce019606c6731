/*
 * Draws the switch from knobFraction, which moveKnob sets directly or animates toward 0 or 1 after
 * every state change. toggle, run on a click, is the only path that also calls the listener. Only
 * the XML constructor exists.
 */
package com.ixvilia.im.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap flips it and tells the OnToggleChanged listener; setToggleOn/Off only
 * set the state (with the knob sliding when asked to animate) and tell nobody.
 */
public class ToggleButton extends View {

    private static final int COLOR_ON = 0xFFF7BE16;
    private static final int COLOR_OFF = 0xFFDADBDA;
    private static final int COLOR_KNOB = 0xFFFFFFFF;

    private boolean toggleOn = false;
    /** Knob position, 0 = off (left) to 1 = on (right). */
    private float knobFraction = 0;
    private ValueAnimator animator;
    private OnToggleChanged listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * The listener hears the new state at once, while the knob is still starting its 200 ms slide.
     */
    private void toggle() {
        toggleOn = !toggleOn;
        moveKnob(true);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void setToggleOn() {
        setToggleOn(true);
    }

    public void setToggleOn(boolean animate) {
        toggleOn = true;
        moveKnob(animate);
    }

    public void setToggleOff() {
        setToggleOff(true);
    }

    public void setToggleOff(boolean animate) {
        toggleOn = false;
        moveKnob(animate);
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        this.listener = onToggleChanged;
    }

    private void moveKnob(boolean animate) {
        float target = toggleOn ? 1 : 0;
        // Cancelling the running slide stops two animators from writing knobFraction at once. The
        // new animator starts from wherever the knob is, so reversing at 0.4 slides from 0.4 back
        // to 0 over a full 200 ms.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(knobFraction, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    knobFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            knobFraction = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        // Example with height 30: radius 15, border 2, knob radius 13.
        float border = Math.max(1, height / 15);

        // Track: grey when off, filling with the on colour as the knob moves right.
        rect.set(0, 0, width, height);
        paint.setColor(COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(COLOR_ON);
        // setColor also sets alpha from the colour, so the fade alpha must come after it. At
        // fraction 0.5 the on layer is drawn at alpha 127.
        paint.setAlpha((int) (255 * knobFraction));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setAlpha(255);

        float knobRadius = radius - border;
        // The knob centre moves from radius to width - radius. With width 60, height 30 and
        // fraction 0.5 it sits at 15 + 30 * 0.5 = 30.
        float knobX = radius + (width - 2 * radius) * knobFraction;
        paint.setColor(COLOR_KNOB);
        canvas.drawCircle(knobX, radius, knobRadius, paint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
