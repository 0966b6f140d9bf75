/*
 * Builds the settings drawer row, which can play a repeating ripple animation around its content.
 * getViewHolder wraps the inflated row in a RippleContainer and keeps it in rippleView.
 * setRippling then starts or stops the animation on that container. The item can't be dragged
 * unless withIsDraggable(true) is called.
 */
package com.velrobex.ui.drawer;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.velrobex.soundcontrol.R;
import com.velrobex.ui.views.RippleContainer;
import com.mikepenz.fastadapter.IItem;

public class SettingsItem
        extends com.mikepenz.materialdrawer.model.PrimaryDrawerItem
        implements com.mikepenz.fastadapter_extensions.drag.IDraggable<
        SettingsItem,
        IItem> {

    /**
     * No initial value is given, so this is false by default.
     */
    protected boolean draggable;

    protected RippleContainer rippleView;

    public SettingsItem withIsDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    public com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem.ViewHolder getViewHolder(View v) {
        // A new container replaces rippleView each time a holder is built, so setRippling always
        // acts on the container built most recently.
        rippleView = new RippleContainer(v.getContext());
        v.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        rippleView.setLayoutParams(lp);
        // With INFINITE the ripple keeps repeating until stopRippleAnimation is called.
        rippleView.setRippleRepeatCount(ValueAnimator.INFINITE);
        // Each ripple cycle lasts 900 milliseconds.
        rippleView.setRippleDuration(900);
        rippleView.addView(v);

        return new com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem.ViewHolder(rippleView);
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public int getType() {
        // A view type of its own keeps the ripple-wrapped holder from being reused for other
        // drawer items.
        return R.id.settingsItem;
    }

    /**
     * Starts or stops the ripple effect of this item.
     *
     * @param startLoop Indicates if the loop is started or stopped
     */
    public void setRippling(boolean startLoop) {
        // rippleView is null until getViewHolder(View) has built the row, so calls before that do nothing.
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
