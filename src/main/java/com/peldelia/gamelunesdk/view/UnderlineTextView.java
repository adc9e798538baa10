/*
 * A TextView that paints two coloured horizontal lines near its bottom edge and then lets the base
 * class draw the text over them. The constructors only store the context.
 */
package com.peldelia.gamelunesdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineTextView extends TextView {

    private int lineWidth = 1;
    private Context context;

    public UnderlineTextView(Context context) {
        super(context);
        this.context = context;
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setARGB(255, 216, 8, 21);
        // With lineWidth 1 on a 100px-tall view, this line runs from y=96 at the left to y=98 at
        // the right, so it slopes slightly.
        canvas.drawLine(0, getHeight() - lineWidth * 4,
                getWidth() - lineWidth, getHeight() - lineWidth * 2, paint);
        paint.setARGB(255, 249, 109, 73);

        // This second line is level at y=99, the bottom row of pixels.
        canvas.drawLine(0, getHeight() - lineWidth, getWidth() - lineWidth,
                getHeight() - lineWidth, paint);

        // This call comes after the lines so that the text is drawn on top of them.
        super.onDraw(canvas);
    }
}
