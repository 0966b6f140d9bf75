/*
 * A TreeSet whose elements can change the value they are ordered by. A TreeSet fixes an element's
 * position on insert, so an element has to be removed before its key changes and added again
 * afterwards. reinsert does this for one element; deferUpdate collects several, and
 * applyPendingUpdates processes them as one batch.
 */
package com.velrobex.helpers;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeSet;

public class UpdatableTreeSet<T> extends TreeSet<T> {

    /**
     * Keyed by reference, so entries do not rely on equals or hashCode; deferring the same element
     * twice keeps only the last updater.
     */
    private Map<T, Updater<T>> pendingUpdates = new IdentityHashMap<>();

    public UpdatableTreeSet() {
        super();
    }

    public UpdatableTreeSet(Comparator<? super T> comparator) {
        super(comparator);
    }

    /**
     * Applies all pending updates
     * stored with deferUpdate
     */
    public synchronized void applyPendingUpdates() {
        // All elements come out while their keys still match their positions, so removal finds
        // them, and none is changed while it is still in the tree.
        removeAll(pendingUpdates.keySet());

        // Update Elements
        for(Map.Entry<T, Updater<T>> entry : pendingUpdates.entrySet())
            entry.getValue().beforeReinsert(entry.getKey());

        addAll(pendingUpdates.keySet());
        pendingUpdates.clear();
    }

    public boolean reinsert(T t) {
        return reinsert(t, null);
    }

    public boolean reinsert(T t, Updater<T> updater) {
        boolean res = false;

        // Returns false and skips the updater when the element is not in the set; add can also
        // return false if the new key equals that of another element.
        if (remove(t)) {
            if (updater != null)
                updater.beforeReinsert(t);

            res = add(t);
        }

        return res;
    }

    public void deferUpdate(T element, Updater<T> updater) {
        this.pendingUpdates.put(element, updater);
    }

    public static interface Updater<T> {
        void beforeReinsert(T t);
    }
}
