package com.velrobex.ui.drawer;

import com.mikepenz.fastadapter.IItem;

/**
 * Drawer divider item that is not draggable.
 */
public class DividerItem
        extends com.mikepenz.materialdrawer.model.DividerDrawerItem
        implements com.mikepenz.fastadapter_extensions.drag.IDraggable<DividerItem, IItem> {

    // should not be draggable
    private boolean draggable = false;

    /**
     * Always false, so dividers can never be dragged.
     */
    @Override
    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public DividerItem withIsDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
