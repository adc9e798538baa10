/*
 * onDraw rebuilds one reused Path from the view's current size on every draw, clips the canvas to
 * it and lets ImageView draw inside that clip, so a size change needs no extra handling.
 */
package com.peldelia.gamelunesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is drawn clipped to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {
    /**
     * Kept as a field and reset on each draw, so drawing allocates no new Path.
     */
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        clipPath.reset();
        // The radius is the smaller half-side: a 200 by 120 view gets a circle of radius 60
        // centred at (100, 60).
        clipPath.addCircle(centerX, centerY, Math.min(centerX, centerY), Path.Direction.CW);
        // save and restore bracket the clip so that it does not stay on the canvas for whatever
        // draws after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
