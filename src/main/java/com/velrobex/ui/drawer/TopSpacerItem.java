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

    // should not be draggable
    private boolean draggable;

    /**
     * Fixed at the TOP position and never draggable. ProfileDrawer uses it to carry the header
     * view.
     */
    public TopSpacerItem() {
        super();
        this.withViewPosition(com.mikepenz.materialdrawer.model.ContainerDrawerItem.Position.TOP);
        this.draggable = false;
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public TopSpacerItem withIsDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
