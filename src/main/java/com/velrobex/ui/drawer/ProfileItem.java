/*
 * Builds the drawer row for one Profile, and unlike the fixed drawer entries it starts out
 * draggable. When a row is created, getViewHolder hands the inflated layout to wrapInContainer,
 * which wraps it in a TouchPointLayout and returns a ProfileViewHolder for it. bindView passes the
 * holder to bindProfile, which does the base binding, then shows the profile's priority and
 * colours the priority text and badge. Last, onPostBindView records the bound row in container.
 * Row creation and binding both overwrite that one container field.
 */
package com.velrobex.ui.drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrobex.model.Profile;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.views.TouchPointLayout;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.materialdrawer.model.BaseViewHolder;

import java.util.List;

public class ProfileItem
        extends com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem
        implements com.mikepenz.fastadapter_extensions.drag.IDraggable<ProfileItem, IItem> {
    // fields
    protected boolean draggable;
    private Profile profile;
    /**
     * Holds whichever TouchPointLayout was last created or bound through this item, because both
     * wrapInContainer and onPostBindView assign it.
     */
    private TouchPointLayout container;

    public ProfileItem(Profile profile) {
        this.profile = profile;
        // Profile rows can be dragged from the start, and withIsDraggable can switch this off.
        this.draggable = true;
    }

    // viewholder create methods
    public ProfileViewHolder wrapInContainer(View v) {
            container = new TouchPointLayout(v.getContext());
            // Clears the inflated row's own padding before it goes inside the wrapper.
            v.setPadding(0, 0, 0, 0);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // The start delay is the platform's long-press timeout in milliseconds.
            int diff = ViewConfiguration.getLongPressTimeout() ;

            container.setLayoutParams(lp);
            container.setDirection(-1);
            container.setStartDelay(diff);
            container.setDragDuration(1800);
            container.addView(v);

            return new ProfileViewHolder(container);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, List payloads) {
        // This cast holds because getViewHolder(View) always builds a ProfileViewHolder.
        bindProfile((ProfileViewHolder)holder, payloads);
    }

    protected static class ProfileViewHolder extends BaseViewHolder {

        private TextView priorityText;
        public ImageView badgeImage;

        public ProfileViewHolder(View view) {
            super(view);
            priorityText = (TextView)view.findViewById(R.id.profilePriority);
            badgeImage = (ImageView)view.findViewById(R.id.material_drawer_badge);
        }
    }

    /**
     * Base binding runs first, so the priority text and badge tint set below override anything it
     * applied to those views.
     */
    public void bindProfile(ProfileViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);
        bindViewHelper(viewHolder);

        Context ctx = viewHolder.itemView.getContext();
        // The priority is shown as a plain decimal number, so a priority of 3 shows as "3".
        String prio = String.valueOf(profile.getPriority());
        viewHolder.priorityText.setText(prio);
        int secondaryColor = getColor(ctx);

        // draw priority text as white when the item is enabled
        if(profile.isEnabled()) {
            // An enabled profile gets a fixed white priority text, whatever the selection state
            // is.
            int primaryColor = android.support.v4.content.ContextCompat.getColor(ctx, android.R.color.white);
            viewHolder.priorityText.setTextColor(primaryColor);
        }
        else {
            // A disabled profile gets a colour state list instead, so its priority text changes
            // colour when the row is selected.
            ColorStateList titleColor = getTextColorStateList(secondaryColor, getSelectedTextColor(ctx));
            viewHolder.priorityText.setTextColor(titleColor);
        }

        // The badge tint follows the selection state for enabled and disabled profiles alike.
        ColorStateList badgeColor = getTextColorStateList(secondaryColor, getSelectedTextColor(ctx));
        ImageViewCompat.setImageTintList(viewHolder.badgeImage, badgeColor);

        onPostBindView(this, viewHolder.itemView);
    }

    @Override
    public void onPostBindView(com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem, View view) {
        super.onPostBindView(drawerItem, view);
        // This cast depends on the bound row's root view being the TouchPointLayout that
        // wrapInContainer built.
        container = (TouchPointLayout)view;
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public ProfileItem withIsDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    public int getType() {
        // A view type of its own keeps the adapter from recycling profile rows for other drawer
        // items, which have no priority or badge views.
        return R.id.profileItem;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return wrapInContainer(v);
    }

    /**
     * Gets the current {@link Profile} of this profile item.
     *
     * @return Profile for this item.
     */
    public Profile getProfile() {
        return profile;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_drawer;
    }
}
