/*
 * A RecyclerView that sets itself up as a vertical list with dividers and switches between the
 * list and an optional placeholder view, depending on whether the adapter has items. setAdapter
 * moves one EmptyViewObserver from the old adapter to the new one and then runs it once, so
 * visibility matches the new adapter at once. After that, the observer checks the item count again
 * on every adapter notification. setPlaceholder adds the placeholder as a sibling inside this
 * view's parent, so the two views share that parent's layout.
 */
package com.velrobex.simpleadapter.views;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BetterRecyclerView extends RecyclerView {
    private View placeholderView;
    private EmptyViewObserver emptyObserver;

    public BetterRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());

        // Declares that the view's own size does not depend on the adapter's contents, so item
        // changes do not force a relayout of the RecyclerView itself.
        this.setHasFixedSize(true);
        layoutManager.scrollToPosition(0);
        this.setLayoutManager(layoutManager);

        emptyObserver = new EmptyViewObserver();
        this.addItemDecoration(dividerDecoration);
    }

    @Override
    public void scrollToPosition(int position) {
        // Forwards to whichever layout manager is set when called, which is the vertical one from
        // init unless it has been replaced.
        getLayoutManager().scrollToPosition(position);
    }

    @Override
    public void setAdapter(Adapter swapAdapter) {
        // The previous adapter no longer reports to this view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(swapAdapter);

        if (swapAdapter != null) {
            swapAdapter.registerAdapterDataObserver(emptyObserver);
        }

        // Runs the check now rather than waiting for a notification; with a null adapter or no
        // placeholder, the check returns without changing visibility.
        emptyObserver.onChanged();
    }

    public void setPlaceholder(int layoutID) {
        // Requires this view to be attached to a ViewGroup parent already, so call it once the
        // view is in its layout, not from a constructor.
        ViewGroup parent = (ViewGroup) getParent();
        // Inflating against the parent with attachToRoot false gives the placeholder layout params
        // from that parent; the addView below then attaches it.
        placeholderView = LayoutInflater.from(getContext()).inflate(layoutID, parent, false);
        parent.addView(placeholderView);
    }

    /**
     * Neither overload updates visibility itself; the placeholder shows or hides on the next
     * setAdapter call or adapter notification.
     */
    public void setPlaceholder(View view) {
        placeholderView = view;
        ((ViewGroup) getParent()).addView(view);
    }

    private class EmptyViewObserver extends AdapterDataObserver {

        // Shows the placeholder instead of the list while the adapter is empty
        private void updateEmptyState() {
            Adapter adapter = getAdapter();
            if (adapter == null) return;

            if (placeholderView == null) return;

            // For example, an adapter reporting 0 items makes the placeholder VISIBLE and the list
            // GONE; after inserts bring the count to 3, the next callback reverses both.
            if (adapter.getItemCount() == 0) {
                placeholderView.setVisibility(View.VISIBLE);
                setVisibility(View.GONE);
            } else {
                placeholderView.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
            }
        }

        /**
         * Every callback variant leads to the same count check, since any insert, removal, move or
         * change can alter whether the list is empty.
         */
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    }
}
