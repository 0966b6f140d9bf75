package com.velrobex.ui.drawer;

import com.mikepenz.fastadapter.IItem;

/**
 * Plain drawer entry used for add, help and purchase. It is not selectable unless
 * setSelectable(true) is called.
 */
public class ActionItem
        extends com.mikepenz.materialdrawer.model.PrimaryDrawerItem
        implements com.mikepenz.fastadapter_extensions.drag.IDraggable<
        ActionItem,
        IItem> {

    // should not be selectable
    protected boolean selectable = false;

    public ActionItem withIsDraggable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    @Override
    public boolean isDraggable() {
        return selectable;
    }
}
