package com.velrobex.ui.drawer;

import com.mikepenz.fastadapter.IItem;

/**
 * Drawer divider item that is not selectable.
 */
public class DividerItem
        extends com.mikepenz.materialdrawer.model.DividerDrawerItem
        implements com.mikepenz.fastadapter_extensions.drag.IDraggable<DividerItem, IItem> {

    // should not be selectable
    private boolean selectable = false;

    /**
     * Always false, so dividers can never be selected.
     */
    @Override
    public boolean isDraggable() {
        return selectable;
    }

    @Override
    public DividerItem withIsDraggable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }
}
