package com.velrobex.simpleadapter.model;

/**
 * Interface that all elements used in a {@link com.velrobex.simpleadapter.adapters.BaseAdapter} have to implement.
 * @param <T> the type of the item
 */
public interface Identifiable<T> extends Comparable<T> {
    /**
     * Returns the id identifying this item.
     * The adapters use it as stable item id.
     *
     * @return item id
     */
    long getItemId();
}
