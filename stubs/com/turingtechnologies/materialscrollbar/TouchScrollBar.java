/*
 * Replacement for MaterialScrollBar's TouchScrollBar (the library is not served for this support
 * library generation): a thin scroll bar drawn beside the RecyclerView that shares its parent.
 * Its handle follows the list and can be dragged to scroll it; while dragging, the indicator (if
 * one is set) shows beside the handle what the item there is. With auto-hide the bar shows only
 * while the list moves and shortly after.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TouchScrollBar extends View {
    private static final long HIDE_DELAY = 1500;
    private static final int HANDLE_COLOR = 0xFF9E9E9E;
    private static final int HANDLE_DRAGGED_COLOR = 0xFF616161;

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handle = new RectF();
    private final float density;

    private RecyclerView recyclerView;
    private Indicator indicator;
    private int indicatorGap;
    private boolean autoHide;
    private boolean barShown = true;
    private boolean dragging;
    private float grabOffset;

    private final Runnable hideBar = () -> {
        barShown = false;
        invalidate();
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            showBar();
        }
    };

    public TouchScrollBar(Context context) {
        this(context, null);
    }

    public TouchScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the bubble shown beside the handle while dragging; addSpace keeps a gap between them.
     */
    public void setIndicator(Indicator indicator, boolean addSpace) {
        this.indicator = indicator;
        indicatorGap = addSpace ? dp(16) : 0;
        if (getParent() != null) attachIndicator();
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        showBar();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof RecyclerView) {
                recyclerView = (RecyclerView) parent.getChildAt(i);
                recyclerView.addOnScrollListener(scrollListener);
                break;
            }
        }
        if (indicator != null && indicator.getParent() == null) post(this::attachIndicator);
        showBar();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideBar);
        if (recyclerView != null) recyclerView.removeOnScrollListener(scrollListener);
        recyclerView = null;
        super.onDetachedFromWindow();
    }

    private void attachIndicator() {
        if (indicator.getParent() == null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(indicator, new ViewGroup.LayoutParams(dp(56), dp(56)));
        }
    }

    private void showBar() {
        barShown = true;
        invalidate();
        removeCallbacks(hideBar);
        if (autoHide && !dragging) postDelayed(hideBar, HIDE_DELAY);
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    /** Places the handle after the list's scroll state; false when the list cannot scroll. */
    private boolean placeHandle() {
        if (recyclerView == null) return false;
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        int offset = recyclerView.computeVerticalScrollOffset();
        if (range <= extent) return false;

        float height = getHeight();
        float handleHeight = Math.max(dp(48), height * extent / range);
        float top = (height - handleHeight) * offset / (range - extent);
        float right = getWidth() - dp(4);
        handle.set(right - dp(6), top, right, top + handleHeight);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!barShown || !placeHandle()) return;
        handlePaint.setColor(dragging ? HANDLE_DRAGGED_COLOR : HANDLE_COLOR);
        canvas.drawRoundRect(handle, dp(3), dp(3), handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a drag; other touches go to the list below.
                if (!barShown || !placeHandle() || recyclerView.getAdapter() == null) return false;
                if (event.getY() < handle.top - dp(16) || event.getY() > handle.bottom + dp(16)) return false;
                dragging = true;
                grabOffset = event.getY() - handle.top;
                getParent().requestDisallowInterceptTouchEvent(true);
                showBar();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging || !placeHandle()) return dragging;
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                if (indicator != null) indicator.setVisibility(GONE);
                showBar();
                return true;
            default:
                return dragging;
        }
    }

    /** Scrolls the list so the handle's top follows the finger at y. */
    private void dragTo(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) return;

        float track = getHeight() - handle.height();
        float fraction = track <= 0 ? 0 : Math.max(0, Math.min(1, (y - grabOffset) / track));
        int position = Math.round(fraction * (count - 1));

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }

        if (indicator != null) {
            indicator.setText(indicator.getTextElement(position, adapter));
            indicator.setVisibility(VISIBLE);
            float handleY = getTop() + Math.max(0, Math.min(track, y - grabOffset)) + handle.height() / 2;
            indicator.setTranslationX(getLeft() + handle.left - indicatorGap - dp(56));
            indicator.setTranslationY(Math.max(0, handleY - dp(56) / 2f));
        }
        invalidate();
    }
}
