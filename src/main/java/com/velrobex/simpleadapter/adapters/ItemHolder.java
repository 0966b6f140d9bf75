package com.velrobex.simpleadapter.adapters;

import android.databinding.ObservableList;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Filter;

import com.velrobex.simpleadapter.model.Identifiable;

import java.util.HashSet;
import java.util.Set;

/**
 * Filter for the items of a {@link BaseAdapter}. It observes the data source
 * and hands the filtered items to the adapter.
 */
public class ItemHolder<V extends Identifiable<V>> extends Filter implements LifecycleObserver {

    public interface ItemMatcher<V> {
        /**
         * Returns true if the item should be added to the filtered result.
         * @param item      item to check
         * @param query     current filter query
         * @return true if the item macthes the constraint and should be added to the collection,
         *         false otherwise
         */
        boolean matches(V item, CharSequence query);
    }

    /**
     * Every change callback ignores the reported range. It re-runs the whole filter with the
     * current query and replaces the adapter's items.
     */
    private class ItemHolderObserver<T extends ObservableList<V>> extends ObservableList.OnListChangedCallback<T> {

        @Override
        public void onChanged(T dataSource) {
            // This calls publishResults directly, so the update runs on the thread that reported
            // the change.
            publishResults(currentQuery, performFiltering(currentQuery));
        }

        @Override
        public void onItemRangeChanged(T dataSource, int start, int end) {
            publishResults(currentQuery, performFiltering(currentQuery));

        }

        @Override
        public void onItemRangeMoved(T dataSource, int start, int end, int step) {
            publishResults(currentQuery, performFiltering(currentQuery));

        }

        @Override
        public void onItemRangeInserted(T dataSource, int start, int end) {
            publishResults(currentQuery, performFiltering(currentQuery));

        }

        @Override
        public void onItemRangeRemoved(T dataSource, int start, int end) {
            publishResults(currentQuery, performFiltering(currentQuery));
        }
    }

    /** Reference to the data-source holding the elements. */
    private ObservableList<V> dataSource;
    /** Adapter to notify about the realized changes. */
    private BaseAdapter<V, ?> adapter;
    /** Query currently applied to the filtering. */
    private CharSequence currentQuery;
    /** Used predicate for item matching. */
    private ItemMatcher<V> predicate;
    private ItemHolderObserver<ObservableList<V>> observer;

    public ItemHolder(BaseAdapter<V, ?> adapter, ObservableList<V> dataSource) {
        this.adapter = adapter;
        this.dataSource = dataSource;
        this.observer = new ItemHolderObserver<>();

        this.dataSource.addOnListChangedCallback(observer);

        // Here currentQuery and predicate are still null, so every item in the data source is
        // shown at first.
        publishResults(currentQuery, performFiltering(currentQuery));
    }

    /**
     * Set the current predicate matching all elements ot the set.
     *
     * @param predicate new predicate
     */
    public void setPredicate(ItemMatcher<V> predicate) {
        // Setting a predicate does not re-filter. It takes effect on the next filter call or data
        // change.
        this.predicate = predicate;
    }

    // observer methods

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    protected void onStart() {
        dataSource.addOnListChangedCallback(observer);
        publishResults(currentQuery, performFiltering(currentQuery));
    }

    /**
     * Unregisters the observer at ON_STOP; onStart registers it again and refilters.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    protected void onStop() {
        Log.d("SimpleAdapter", "ON_STOP");
        dataSource.removeOnListChangedCallback(observer);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected FilterResults performFiltering(CharSequence query) {
        // The query is stored so that later data changes are filtered the same way. It runs on
        // the thread that edits the data source, never beside it.
        currentQuery = query;

        FilterResults results = new FilterResults();
        // The HashSet drops items that are equal by equals and hashCode and loses order; the
        // sorted list orders them again.
        Set<V> filteringResults = new HashSet<>();

        // An empty or null query, or a missing predicate, lets every item through.
        if (TextUtils.isEmpty(currentQuery) || predicate == null) {
            filteringResults.addAll(dataSource);
        } else {
            for (V item : dataSource) {
                if (predicate.matches(item, query)) {
                    filteringResults.add(item);
                }
            }
        }

        results.values = filteringResults;
        results.count = filteringResults.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        @SuppressWarnings("unchecked")
        Set<V> items = (Set<V>) results.values;
        adapter.replaceItems(items);
    }
}
