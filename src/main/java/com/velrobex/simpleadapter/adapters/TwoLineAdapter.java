package com.velrobex.simpleadapter.adapters;

import android.databinding.ObservableList;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrobex.simpleadapter.ResourceIds;
import com.velrobex.simpleadapter.model.Identifiable;

/**
 * Adapter implementation for a two-line item representation.
 * Items are represented by an Icon, a title and a secondary line of description.
 */
public abstract class TwoLineAdapter<T extends Identifiable> extends SimpleBaseAdapter {

    public class TwoLineViewHolder extends BaseAdapter.ItemViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public ImageView iconView;

        public TwoLineViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(ResourceIds.ViewIds.title);
            this.descriptionView = (TextView) itemView.findViewById(ResourceIds.ViewIds.description);
            this.iconView = (ImageView) itemView.findViewById(ResourceIds.ViewIds.icon);

            // createActionView runs once per created holder, not on every bind.
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            LinearLayout layout = (LinearLayout) itemView.findViewById(ResourceIds.ViewIds.action_holder);
            View actionView = TwoLineAdapter.this.createActionView(inflater, layout);
            // A null action view adds nothing to action_holder.
            if (actionView != null) {
                layout.addView(actionView);
                // Action clicks reach the same onClick, so the listener receives the action view
                // instead of the row view and can tell the two apart.
                actionView.setOnClickListener(this);
            }
        }
    }
    
    public TwoLineAdapter(LifecycleOwner lifecycleOwner, ObservableList observable, Class itemClass) {
        super(lifecycleOwner, observable, itemClass);
    }

    /**
     * Creates an action view that should be shown on the right side of the item view.
     * The returned view is added to the action holder layout of the item
     * in TwoLineViewHolder; null adds no action view.
     *
     * After adding the action view to the item layout it will automatically receive click events.
     *
     * @param inflater      inflater to use for obtaining a layout
     * @param parent        parent layout
     * @return constructed action view or null
     */
    protected abstract View createActionView(LayoutInflater inflater, ViewGroup parent);

    public TwoLineAdapter<T>.TwoLineViewHolder createTwoLineViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // layout parameters.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutIds.item_two_line, parent, false);
        return new TwoLineViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is not used; every row gets a TwoLineViewHolder.
        return createTwoLineViewHolder(viewGroup, viewType);
    }

    public abstract void bindTwoLineViewHolder(TwoLineAdapter<T>.TwoLineViewHolder holder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTwoLineViewHolder((TwoLineViewHolder) holder, position);
    }
}
