/*
 * Wraps ImageView drawing so that a runtime failure during draw is swallowed and the frame is left
 * incomplete instead of crashing.
 */
package com.ixvilia.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that skips a frame instead of crashing when its bitmap has already been recycled
 * (PictureAdapter hands it bitmaps it does not own).
 */
public class RecyeleImageView extends ImageView {

    public RecyeleImageView(Context context) {
        super(context);
    }

    public RecyeleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyeleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Every RuntimeException from drawing is dropped here, not only the recycled-bitmap
            // one, so other drawing errors also go unreported.
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // "Canvas: trying to use a recycled bitmap"
        }
    }
}
