/*
 * Starts one-shot integer ValueAnimators that feed each animated value to the caller's update
 * listener. The shorter overloads count up from zero and the four-argument form takes an explicit
 * start value. Every call builds a new animator and starts it immediately without returning it, so
 * a caller has no handle to cancel or reuse it.
 */
package com.ixvilia.im.util;

import android.animation.ValueAnimator;

public class AnimatorUtil {

    /**
     * Defaults the duration to 1000 ms and counts from 0 to max, so max 100 delivers values 0
     * through 100 over one second.
     */
    public static void performIntAnimator(int max, ValueAnimator.AnimatorUpdateListener callback) {
        performIntAnimator(max, callback, 1000);
    }

    /**
     * Same as the zero-based overload but animates from min to max, and logs the animator's
     * current value right after starting it.
     */
    public static void performIntAnimator(int min, int max, ValueAnimator.AnimatorUpdateListener callback, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(min, max);
        animator.addUpdateListener(callback);
        animator.setDuration(duration);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();                                  //---开始执行动画
        MyLog.i("performIntAnimator", String.valueOf(animator.getAnimatedValue()));
    }

    public static void performIntAnimator(int max, ValueAnimator.AnimatorUpdateListener callback, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(0, max);
        animator.addUpdateListener(callback);
        animator.setDuration(duration);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();                                  //---开始执行动画
    }

}
