/*
 * Keeps at most one ValueAnimator: startRippleAnimation replaces any running one. Each frame
 * stores the animated fraction in progress and invalidates. dispatchDraw then turns that fraction
 * into radius and alpha after the children have drawn, so the circle lies on top of them.
 */
package com.velrobex.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.velrobex.soundcontrol.R;

/**
 * A FrameLayout that draws a translucent circle over its child, growing from the centre to the
 * far edge and fading out, repeated while the ripple animation runs.
 */
public class RippleContainer extends FrameLayout {

    private final Paint paint;
    /**
     * Non-null from start until stop; dispatchDraw paints only while it is set.
     */
    private ValueAnimator animator;
    private int rippleRepeatCount;
    private int rippleDuration;
    private float progress;

    public RippleContainer(Context context) {
        super(context);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.color_accent));
        rippleDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
        rippleRepeatCount = 0;
    }

    /**
     * Number of repeats after the first ripple; -1 repeats until stopped.
     */
    public void setRippleRepeatCount(int rippleRepeatCount) {
        this.rippleRepeatCount = rippleRepeatCount;
    }

    /**
     * Duration of one ripple in milliseconds.
     */
    public void setRippleDuration(int rippleDuration) {
        this.rippleDuration = rippleDuration;
    }

    public void startRippleAnimation() {
        stopRippleAnimation();

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(rippleDuration);
        // -1 is ValueAnimator.INFINITE; 0, the default, plays a single ripple.
        animator.setRepeatCount(rippleRepeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (animator != null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Half the diagonal, so at progress 1 the circle reaches the corners: a 200 by 100
            // pixel view gives cx 100, cy 50 and a final radius of about 111.8.
            float radius = progress * (float) Math.hypot(cx, cy);

            // Alpha falls from 102 (40% of 255) at the start to 0 at the end; at progress 0.5 it
            // is 51.
            paint.setAlpha((int) ((1f - progress) * 0.4f * 255));
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
