package com.velrobex.ui.drawer;

import com.mikepenz.a.l;

/**
 * Drawer item that is positioned at the top.
 */
public class TopSpacerItem
        extends com.mikepenz.materialdrawer.d.g
        implements com.mikepenz.b.a.a_2<
        TopSpacerItem,
        l> {

    // should not be selectable
    private boolean selectable;

    /**
     * Fixed at the TOP position and never selectable. ProfileDrawer uses it to carry the header
     * view.
     */
    public TopSpacerItem() {
        super();
        this.a(com.mikepenz.materialdrawer.d.g.a_2.TOP);
        this.selectable = false;
    }

    @Override
    public boolean a() {
        return selectable;
    }
}
