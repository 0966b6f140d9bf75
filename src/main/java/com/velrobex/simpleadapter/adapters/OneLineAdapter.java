/*
 * Declares an abstract SimpleBaseAdapter whose no-argument constructor passes null for the
 * lifecycle owner, data source and item class.
 */
package com.velrobex.simpleadapter.adapters;

import com.velrobex.simpleadapter.model.Identifiable;

/**
 * @param <T> type of the elements
 */
public abstract class OneLineAdapter<T extends Identifiable<T>> extends SimpleBaseAdapter<T, BaseAdapter.ItemViewHolder> {

    protected OneLineAdapter() {
        super(null,null,null);
    }
}
