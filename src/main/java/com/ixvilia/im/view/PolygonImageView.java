/*
 * Rebuilds a hexagon clip path whenever the view is resized and clips the normal ImageView drawing
 * to it.
 */
package com.ixvilia.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar ImageView drawn inside a regular hexagon (pointy top) that fills the smaller side of
 * the view.
 */
public class PolygonImageView extends ImageView {

    private static final int VERTICES = 6;

    private final Path clipPath = new Path();

    public PolygonImageView(Context context) {
        super(context);
    }

    public PolygonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolygonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        float radius = Math.min(w, h) / 2f;
        float centerX = w / 2f;
        float centerY = h / 2f;
        for (int i = 0; i < VERTICES; i++) {
            // Vertex 0 points straight up and each next vertex is 60 degrees further round. For a
            // 200 x 100 view the radius is 50, the top vertex is at (100, 0) and the next at about
            // (143.3, 25).
            double angle = -Math.PI / 2 + 2 * Math.PI * i / VERTICES;
            float x = centerX + (float) (radius * Math.cos(angle));
            float y = centerY + (float) (radius * Math.sin(angle));
            if (i == 0) {
                clipPath.moveTo(x, y);
            } else {
                clipPath.lineTo(x, y);
            }
        }
        clipPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Before the first size change the path is empty, so the image draws unclipped.
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        // Restoring drops the clip, so later drawing on the canvas is not cut to the hexagon.
        canvas.restoreToCount(saveCount);
    }
}
