package com.velrobex.simpleadapter.adapters;

import android.databinding.ObservableList;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrobex.simpleadapter.model.Identifiable;

import java.util.Set;

/**
 * Base class for a RecyclerView Adapter.
 *
 * @param <T> Type of items managed from the adapter
 * @param <VH> Type of view holder used by the adapter
 */
public abstract class BaseAdapter<T extends Identifiable<T>, VH extends BaseAdapter.ItemViewHolder> extends RecyclerView.Adapter<VH> implements LifecycleObserver {

    /**
     * Listener interface used for listening to click action on
     * the RecyclerView connected to the adapter.
     *
     * @param <T> type of element
     * @see #setOnItemClickListener(OnItemClickListener)
     */
    public interface OnItemClickListener<T> {
        /**
         * Called if a item view associated with element was clicked.
         *
         * @param itemView  clicked view
         * @param item      element of the clicked item
         * @param position  position of the clicked item in the adapter
         */
        void onItemClick(View itemView, T item, int position);
    }

    /**
     * Basic view holder for items shown in a {@link BaseAdapter}.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * The whole row view reports clicks and long clicks to this holder.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void onClick(View v) {
            int position = getAdapterPosition();
            // A position of -1 is skipped, so getItem is never called with -1. Clicks after
            // onDestroy are skipped too, because the listener is null then.
            if (position != -1 && itemClickListener != null) {
                itemClickListener.onItemClick(v, getItem(position), position);
            }
        }

        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /** Sorted collection of the items currently shown by this adapter. */
    private final SortedList<T> sortedList;

    /**
     * This item holder is responsible for allowing filtering and new actions
     * parsed to the underlying data structure.
     */
    protected final ItemHolder<T> itemHolder;
    /** The attached RecyclerView */
    private RecyclerView recyclerView;
    /** Listener used for click listener */
    private OnItemClickListener<T> itemClickListener;

    public BaseAdapter(LifecycleOwner lifecycleOwner, ObservableList<T> dataSource, Class<T> itemClass) {
        super();
        // The ordering and both equality checks are delegated to the abstract compareItems,
        // areItemsTheSame and areContentsTheSame.
        sortedList = new SortedList<T>(itemClass, new SortedList.Callback<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return BaseAdapter.this.compareItems(lhs, rhs);
            }

            @Override
            public void onInserted(int position, int count) {
                BaseAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return BaseAdapter.this.areContentsTheSame(oldItem, newItem);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                BaseAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public boolean areItemsTheSame(T item1, T item2) {
                return BaseAdapter.this.areItemsTheSame(item1, item2);
            }

            @Override
            public void onRemoved(int position, int count) {
                BaseAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onChanged(int position, int count) {
                BaseAdapter.this.notifyItemRangeChanged(position, count);
            }
        });
        // This must come after sortedList is assigned. The ItemHolder constructor immediately
        // calls replaceItems, which reads sortedList.
        itemHolder = new ItemHolder<>(this, dataSource);

        // Both the holder and the adapter are registered with the owner, so ON_STOP reaches the
        // holder and ON_DESTROY the adapter.
        lifecycleOwner.getLifecycle().addObserver(itemHolder);
        lifecycleOwner.getLifecycle().addObserver(this);

        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    /**
     * Method used for soring the values in the sorted list.
     *
     * @param lhs first element to compare
     * @param rhs second element to compare
     * @see Identifiable#compareTo(Object)  default behavior
     * @see #getItem(int)   retrieve a value
     */
    protected abstract int compareItems(T lhs, T rhs);

    /**
     * Returns the item at the specified position.
     * @param position index of the item
     * @return the obtained item
     */
    public T getItem(int position) {
        return sortedList.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setFilterPredicate(ItemHolder.ItemMatcher<T> predicate) {
        itemHolder.setPredicate(predicate);
    }

    public void filter(CharSequence filter) {
        // Filtered on this thread, the one that edits the data source, like every data change.
        itemHolder.publishResults(filter, itemHolder.performFiltering(filter));
    }

    /**
     * Replaces the current items in this adapter with the new objects given at the set.
     * @param items list of new items
     */
    final void replaceItems(Set<T> items) {
        sortedList.beginBatchedUpdates();
        // The loop walks backwards, so removing an item does not shift the indices still to be
        // visited. Membership is tested with the items' equals and hashCode.
        for (int i = sortedList.size() - 1; i >= 0; i--) {
            T item = sortedList.get(i);
            if (! items.contains(item)) {
                sortedList.remove(item);
            }
        }
        // All new items are handed over after the stale ones are removed, including items that are
        // already present.
        sortedList.addAll(items);
        sortedList.endBatchedUpdates();
    }

    @Override
    public long getItemId(int position) {
        // The stable id comes from the item itself. Two items with the same getItemId therefore
        // look like one item to the RecyclerView.
        T item = getItem(position);
        return item.getItemId();
    }

    /**
     * @return true if the two items represent same object, false otherwise.
     */
    protected abstract boolean areItemsTheSame(T item1, T item2);
    /**
     * @return true if the contents of the items are the same, false otherwise.
     */
    protected abstract boolean areContentsTheSame(T oldItem, T newItem);

    // lifecycle methods
    @OnLifecycleEvent(value = android.arch.lifecycle.Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {
        // This drops the listener reference when the owner is destroyed; later clicks then do
        // nothing.
        this.itemClickListener = null;
    }
}
