package com.velrobex.ui.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.velrobex.soundcontrol.R;
import com.velrobex.ui.views.RippleContainer;
import com.mikepenz.a.l;

/**
 * Drawer entry whose row is wrapped in a RippleContainer, so demo mode can animate it.
 */
public class SettingsItem
        extends com.mikepenz.materialdrawer.d.i
        implements com.mikepenz.b.a.a_2<
        SettingsItem,
        l> {

    protected boolean selectable;

    protected RippleContainer rippleView;

    public SettingsItem setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    @Override
    public com.mikepenz.materialdrawer.d.a_2.a_3 a(View v) {
        rippleView = new RippleContainer(v.getContext());
        // The inner view's padding is set to zero since it now sits inside the ripple container.
        v.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        rippleView.setLayoutParams(lp);
        rippleView.setRippleRepeatCount(-1);
        rippleView.setRippleDuration(900);
        rippleView.addView(v);

        return new com.mikepenz.materialdrawer.d.a_2.a_3(rippleView);
    }

    @Override
    public boolean a() {
        return selectable;
    }

    @Override
    public RecyclerView.x b(View v) {
        // Delegates to a(View), so every holder gets the ripple wrapper.
        return a(v);
    }

    @Override
    public int c() {
        return R.id.settingsItem;
    }

    /**
     * Starts or stops the ripple effect of this item.
     *
     * @param startLoop Indicates if the loop is started or stopped
     */
    public void setRippling(boolean startLoop) {
        // rippleView is null until a(View) has built the row, so calls before that do nothing.
        if(rippleView != null) {
            if(startLoop) {
                rippleView.startRippleAnimation();
            }
            else {
                rippleView.stopRippleAnimation();
            }
        }
    }

}
