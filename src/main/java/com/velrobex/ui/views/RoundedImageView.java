package com.velrobex.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that clips its image to the largest circle in its bounds while clipToCircle is
 * set, and shows it unclipped otherwise.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path circle = new Path();
    private boolean clipToCircle;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClipToCircle(boolean clipToCircle) {
        this.clipToCircle = clipToCircle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipToCircle) {
            circle.reset();
            circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.clipPath(circle);
        }
        super.onDraw(canvas);
    }
}
