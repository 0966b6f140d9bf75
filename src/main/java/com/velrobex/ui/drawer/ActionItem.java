package com.velrobex.ui.drawer;

import com.mikepenz.a.l;

/**
 * Plain drawer entry used for add, help and purchase. It is not selectable unless
 * setSelectable(true) is called.
 */
public class ActionItem
        extends com.mikepenz.materialdrawer.d.i
        implements com.mikepenz.b.a.a_2<
        ActionItem,
        l> {

    // should not be selectable
    protected boolean selectable = false;

    public ActionItem setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    @Override
    public boolean a() {
        return selectable;
    }
}
