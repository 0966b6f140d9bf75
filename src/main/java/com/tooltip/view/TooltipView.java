package com.tooltip.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a {@link Tooltip} over an activity: a view laid over the whole window that dims it,
 * draws the target (its snapshot, or the real view through a clear area), and the title and
 * text beside it. A tap on the target goes to the listener; a tap elsewhere dismisses the
 * tooltip if it is cancelable.
 */
@SuppressLint("ViewConstructor")
public class TooltipView extends View {
    private static final int DIM_COLOR = 0xDD000000;
    private static final int PADDING_DP = 24;

    /** Reacts to a tap on the target. By default the tooltip is dismissed. */
    public static class Listener {
        public void onTargetClick(TooltipView view) {
            view.dismiss();
        }
    }

    private final ViewGroup parent;
    private final Tooltip tooltip;
    private final Listener listener;
    private final TextPaint titlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int padding;
    private final int[] location = new int[2];

    private boolean prepared;
    private StaticLayout titleLayout;
    private StaticLayout textLayout;

    public static TooltipView showFor(Activity activity, Tooltip tooltip) {
        return showFor(activity, tooltip, null);
    }

    public static TooltipView showFor(Activity activity, Tooltip tooltip, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TooltipView view = new TooltipView(activity, decor, tooltip, listener == null ? new Listener() : listener);
        decor.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private TooltipView(Context context, ViewGroup parent, Tooltip tooltip, Listener listener) {
        super(context);
        this.parent = parent;
        this.tooltip = tooltip;
        this.listener = listener;

        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        padding = (int) (PADDING_DP * density);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(20 * scaledDensity);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(0xFFE0E0E0);
        textPaint.setTextSize(16 * scaledDensity);

        tooltip.prepareThen(new Runnable() {
            @Override public void run() {
                prepared = true;
                invalidate();
            }
        });
    }

    /** Removes the tooltip from the activity. */
    public void dismiss() {
        ViewHelper.removeViewQuietly(parent, this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = Math.max(0, w - 2 * padding);
        titleLayout = new StaticLayout(tooltip.title, titlePaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        textLayout = new StaticLayout(tooltip.text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    /** The target's bounds in this view's coordinates. */
    private Rect targetBounds() {
        getLocationOnScreen(location);
        Rect bounds = new Rect(tooltip.anchorBounds);
        bounds.offset(-location[0], -location[1]);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!prepared || titleLayout == null) return;
        Rect target = targetBounds();

        if (tooltip.transparentTarget) {
            canvas.save();
            canvas.clipRect(target, Region.Op.DIFFERENCE);
            canvas.drawColor(DIM_COLOR);
            canvas.restore();
        } else {
            canvas.drawColor(DIM_COLOR);
            if (tooltip.anchorSnapshot != null) {
                canvas.save();
                canvas.translate(target.left, target.top);
                tooltip.anchorSnapshot.draw(canvas);
                canvas.restore();
            }
        }

        // The text goes below a target in the upper half of the screen, above one in the lower half.
        int textHeight = titleLayout.getHeight() + padding / 2 + textLayout.getHeight();
        int top = target.centerY() < getHeight() / 2
                ? target.bottom + padding
                : target.top - padding - textHeight;

        canvas.save();
        canvas.translate(padding, top);
        titleLayout.draw(canvas);
        canvas.translate(0, titleLayout.getHeight() + padding / 2);
        textLayout.draw(canvas);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is taken, so nothing below the tooltip reacts while it is shown.
        if (event.getAction() != MotionEvent.ACTION_UP || !prepared) return true;

        if (targetBounds().contains((int) event.getX(), (int) event.getY())) {
            listener.onTargetClick(this);
        } else if (tooltip.cancelable) {
            dismiss();
        }
        return true;
    }
}
