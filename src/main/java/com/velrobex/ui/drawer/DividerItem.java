package com.velrobex.ui.drawer;

import com.mikepenz.a.l;

/**
 * Drawer divider item that is not selectable.
 */
public class DividerItem
        extends com.mikepenz.materialdrawer.d.h
        implements com.mikepenz.b.a.a_2<DividerItem, l> {

    // should not be selectable
    private boolean selectable = false;

    /**
     * Always false, so dividers can never be selected.
     */
    @Override
    public boolean a() {
        return selectable;
    }
}
