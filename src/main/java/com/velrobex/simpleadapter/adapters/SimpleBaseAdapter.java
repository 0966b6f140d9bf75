package com.velrobex.simpleadapter.adapters;

import android.databinding.ObservableList;
import android.arch.lifecycle.LifecycleOwner;

import com.velrobex.simpleadapter.model.Identifiable;

/**
 * Class representing a very simple {@link BaseAdapter}
 * providing default comparison of the items.
 *
 * @param <T>   element type
 * @param <VH>  type of the viewHolder used for the RecyclerView
 */
public abstract class SimpleBaseAdapter<T extends Identifiable<T>, VH extends BaseAdapter.ItemViewHolder> extends BaseAdapter<T, VH> {

    public SimpleBaseAdapter(LifecycleOwner lifecycleOwner, ObservableList<T> observable, Class<T> itemClass) {
        super(lifecycleOwner, observable, itemClass);
    }

    @Override
    protected int compareItems(T lhs, T rhs) {
        // Display order follows T.compareTo.
        return lhs.compareTo(rhs);
    }

    @Override
    protected boolean areItemsTheSame(T item1, T item2) {
        // This compares ids, so a copy made with AbstractItem's copy constructor, which shares the
        // id, counts as the same item here.
        return item1.getItemId() == item2.getItemId();
    }

    @Override
    protected boolean areContentsTheSame(T oldItem, T newItem) {
        // Only equals decides whether a row's content has changed.
        return oldItem.equals(newItem);
    }
}
