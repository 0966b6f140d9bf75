package com.velrobex.ui.drawer;

import android.support.v7.widget.SwitchCompat;

import com.velrobex.soundcontrol.R;
import com.mikepenz.a.l;
import com.mikepenz.materialdrawer.d.j;

import java.util.List;

/**
 * A drawer item for en- or disabling the service easily.
 */
@SuppressWarnings("WeakerAccess")
public class SwitchItem
        extends j
        implements com.mikepenz.b.a.a_2<SwitchItem, l> {

    // should not be selectable
    protected boolean selectable = false;

    /**
     * Returns this so calls can be chained.
     */
    public SwitchItem setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    @Override
    public void a(com.mikepenz.materialdrawer.d.c.a_2 holder, List list) {
        super.a(holder, list);

        SwitchCompat sw = (SwitchCompat)holder.a.findViewById(R.id.material_drawer_switch);
        // The switch is made non-clickable, so a tap on it is not handled by the switch itself.
        sw.setClickable(false);
    }

    @Override
    public boolean a() {
        return selectable;
    }
}
