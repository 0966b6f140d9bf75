package com.velrobex.ui.drawer;

import com.mikepenz.fastadapter.IItem;

/**
 * Drawer item that is positioned at the top.
 */
public class TopSpacerItem
        extends com.mikepenz.materialdrawer.model.ContainerDrawerItem
        implements com.mikepenz.fastadapter_extensions.drag.IDraggable<
        TopSpacerItem,
        IItem> {

    // should not be selectable
    private boolean selectable;

    /**
     * Fixed at the TOP position and never selectable. ProfileDrawer uses it to carry the header
     * view.
     */
    public TopSpacerItem() {
        super();
        this.withViewPosition(com.mikepenz.materialdrawer.model.ContainerDrawerItem.Position.TOP);
        this.selectable = false;
    }

    @Override
    public boolean isDraggable() {
        return selectable;
    }

    @Override
    public TopSpacerItem withIsDraggable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }
}
