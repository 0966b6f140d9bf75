/*
 * Builds the drawer switch row used to turn the service on or off. It is not draggable by default,
 * and each bind leaves the switch widget itself not clickable.
 */
package com.velrobex.ui.drawer;

import android.support.v7.widget.SwitchCompat;

import com.velrobex.soundcontrol.R;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;

import java.util.List;

/**
 * A drawer item for en- or disabling the service easily.
 */
@SuppressWarnings("WeakerAccess")
public class SwitchItem
        extends SwitchDrawerItem
        implements com.mikepenz.fastadapter_extensions.drag.IDraggable<SwitchItem, IItem> {

    // should not be draggable
    protected boolean draggable = false;

    public SwitchItem withIsDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    public void bindView(com.mikepenz.materialdrawer.model.AbstractSwitchableDrawerItem.ViewHolder holder, List list) {
        super.bindView(holder, list);

        SwitchCompat sw = (SwitchCompat)holder.itemView.findViewById(R.id.material_drawer_switch);
        // The switch widget doesn't take clicks itself, so the row stays the click target for the
        // whole item.
        sw.setClickable(false);
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }
}
