/*
 * A LinearLayout that paints a translucent circle at a stored touch point after its own onDraw,
 * only while both animating and touchPointEnabled are true. The circle's radius is a quarter of
 * the smaller side recorded in onSizeChanged, and its color and alpha come from touchColor and
 * touchAlpha. It also holds settings for a drag animation: duration, repeat count, repeat mode,
 * direction and start delay. These are readable, and except for the repeat mode, settable through
 * accessors.
 */
package com.velrobex.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velrobex.soundcontrol.R;

public class TouchPointLayout extends LinearLayout {

    /**
     * Center of the drawn circle in this view's coordinates.
     */
    private PointF touchPoint;
    private Paint paint;
    private int smallerSide;
    private boolean animating;
    private boolean touchPointEnabled;
    private int touchColor;
    /**
     * A fraction from 0 to 1, converted to a 0–255 paint alpha in onDraw.
     */
    private float touchAlpha;
    private ObjectAnimator animator;
    private int dragDuration;
    private int dragRepeatCount;
    /**
     * Holds an ObjectAnimator repeat mode, RESTART by default.
     */
    private int dragMode;
    private int direction;
    private int startDelay;

    public TouchPointLayout(Context context) {
        this(context, null);
    }

    public TouchPointLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchPointLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    private void initialize(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchPoint = new PointF();

        // defaults
        dragDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        touchColor = android.support.v4.content.ContextCompat.getColor(context, R.color.color_primary);
        dragRepeatCount = 0;
        dragMode = ObjectAnimator.RESTART;
        touchAlpha = .26f;
        startDelay = 0;
        direction = 1;
    }

    public ObjectAnimator getAnimator() {
        return animator;
    }

    public int getDirection() {
        return direction;
    }

    public int getDragDuration() {
        return dragDuration;
    }

    public int getDragRepeatCount() {
        return dragRepeatCount;
    }

    public int getStartDelay() {
        return startDelay;
    }

    public float getTouchAlpha() {
        return touchAlpha;
    }

    public int getTouchColor() {
        return touchColor;
    }

    public boolean getTouchPointEnabled() {
        return touchPointEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animating && touchPointEnabled) {
            float x, y, radius;

            x = this.touchPoint.x;
            y = this.touchPoint.y;
            // e.g. a 400 × 300 layout gives a radius of 75.
            radius = this.smallerSide / 4f;

            paint.setColor(touchColor);
            // Alpha is set after the color because setColor replaces the alpha, e.g. 0.26 becomes
            // 66.
            paint.setAlpha((int) (touchAlpha * 255));
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.smallerSide = Math.min(w, h);
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDragDuration(int dragDuration) {
        this.dragDuration = dragDuration;
    }

    public void setDragRepeatCount(int dragRepeatCount) {
        this.dragRepeatCount = dragRepeatCount;
    }

    public void setStartDelay(int startDelay) {
        // Negative delays are clamped to 0.
        this.startDelay = Math.max(0, startDelay);
    }

    public void setTouchAlpha(float touchAlpha) {
        this.touchAlpha = touchAlpha;
    }

    public void setTouchColor(int touchColor) {
        this.touchColor = touchColor;
    }

    public void setTouchColorRes(int touchColorRes) {
        // Resolved through Resources.getColor without a theme, unlike the ContextCompat lookup
        // used for the default.
        this.touchColor = getResources().getColor(touchColorRes);
    }

    public void setTouchPointEnabled(boolean touchPointEnabled) {
        this.touchPointEnabled = touchPointEnabled;
    }
}
