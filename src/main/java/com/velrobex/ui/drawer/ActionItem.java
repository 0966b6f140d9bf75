package com.velrobex.ui.drawer;

import com.mikepenz.fastadapter.IItem;

/**
 * Plain drawer entry used for add, help and purchase. It is not draggable unless
 * withIsDraggable(true) is called.
 */
public class ActionItem
        extends com.mikepenz.materialdrawer.model.PrimaryDrawerItem
        implements com.mikepenz.fastadapter_extensions.drag.IDraggable<
        ActionItem,
        IItem> {

    // should not be draggable
    protected boolean draggable = false;

    public ActionItem withIsDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }
}
