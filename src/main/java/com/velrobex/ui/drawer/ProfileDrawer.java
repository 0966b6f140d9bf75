package com.velrobex.ui.drawer;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrobex.helpers.UpdatableTreeSet;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.dialogs.ReorderProfilesDialog;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Extended Interface Drawer for dragging profiles.
 */
public class ProfileDrawer
        extends Drawer
        implements
            DrawerLayout.DrawerListener,
            com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback {

    private FragmentActivity activity;
    private boolean demoMode;
    private boolean purchaseItemShown;
    private boolean dragTutorialPending;

    /**
     * Protected constructor for the build of this drawer.
     *
     * @param builder ProfileDrawerBuilder used to set all components of this drawer
     */
    protected ProfileDrawer(DrawerBuilder builder, FragmentActivity activity) {
        super(builder);
        this.activity = activity;
        demoMode = false;
        purchaseItemShown = false;

        Context ctx = getDrawerLayout().getContext();
        net.grandcentrix.tray.AppPreferences prefs = new net.grandcentrix.tray.AppPreferences(ctx);
        // True means the drag tutorial is still pending. The default true covers first start.
        this.dragTutorialPending = prefs.getBoolean("pref_show_drag_tutorial", true);
        // Only while the tutorial is pending is this drawer passed to addDrawerListener, so
        // onDrawerOpened(View) reacts only then.
        if(dragTutorialPending) {
            getDrawerLayout().addDrawerListener(this);
        }
    }


    /**
     * Builder for {@link ProfileDrawer}.
     * Will create a {@link ProfileDrawer} when calling the build function.
     */
    public static class ProfileDrawerBuilder extends DrawerBuilder {

        // ArrayList to add all drawer items to
        private ArrayList<com.mikepenz.materialdrawer.model.interfaces.IDrawerItem> items;

        // Drag Listener used for the main adapter
        private com.mikepenz.fastadapter.listeners.OnClickListener<com.mikepenz.materialdrawer.model.interfaces.IDrawerItem> dragListener;

        // Header view used for this Drawer
        private View headerView;

        // Activity the drawer is created in
        private FragmentActivity activity;

        /**
         * Creates a new Drawer Builder that will automatically load all {@link Profile} objects
         * and add them to the drawer elements.
         *
         * @param activity The creating activity instance
         */
        public ProfileDrawerBuilder(FragmentActivity activity) {
            super(activity);
            // buildFixedItems must run first, since addProfiles inserts into items at index 2.
            UpdatableTreeSet<Profile> profiles = ViewModelProviders.of(activity)
                    .get(ProfileViewModel.class).getProfiles();
            buildFixedItems();
            addProfiles(profiles);
            this.activity = activity;
        }

        /**
         * Generates all fixed items and adds them to the {@link #items} list.
         * Profiles are inserted later at position 2.
         */
        private void buildFixedItems() {
            items = new ArrayList<>();

            // create disable/enable item
            SwitchItem enableItem = new SwitchItem();
            enableItem.withName(R.string.disable_service);
            // These identifiers are how items are found later, e.g. getDrawerItem(R.id.drawerSettings) in demo mode
            // expects this file's SettingsItem.
            enableItem.withIdentifier(R.id.drawerEnableService);
            enableItem.withIcon(R.drawable.trigger);
            enableItem.withSelectedBackgroundAnimated(true);
            enableItem.withIsDraggable(false);
            enableItem.withSelectable(false);

            // create add profile item
            ActionItem addItem = new ActionItem();
            addItem.withName(R.string.add_profile);
            addItem.withIdentifier(R.id.drawerAddProfile);
            addItem.withIcon(R.drawable.add);
            addItem.withSelectedBackgroundAnimated(true);
            addItem.withIsDraggable(false);
            addItem.withSelectable(false);

            // create settings item
            SettingsItem settings = new SettingsItem();
            settings.withName(R.string.settings);
            settings.withIdentifier(R.id.drawerSettings);
            settings.withIcon(R.drawable.settings);
            settings.withTag("SettingsFragment");
            settings.withSelectedBackgroundAnimated(true);
            settings.withIsDraggable(false);
            settings.withSelectable(false);

            // create help item
            ActionItem helpItem = new ActionItem();
            helpItem.withName(R.string.help);
            helpItem.withIdentifier(R.id.drawerAbout);
            helpItem.withIcon(R.drawable.help);
            helpItem.withSelectedBackgroundAnimated(true);
            helpItem.withIsDraggable(false);
            helpItem.withSelectable(false);

            // Fixed order is: switch, divider, add, divider, settings, help. countProfiles
            // subtracts exactly these six.
            items.add(enableItem);
            // divider
            items.add(new DividerItem());
            items.add(addItem);
            // divider
            items.add(new DividerItem());
            items.add(settings);
            items.add(helpItem);
        }

        /**
         * Builds a ProfileDrawer instead of the default {@link Drawer}.
         *
         * @return ProfileDrawer that has all components set
         */
        public ProfileDrawer build() {
            // initialize adapter
            com.mikepenz.fastadapter.FastAdapter dragDropAdapter =
                    new com.mikepenz.fastadapter.FastAdapter<>();
            dragDropAdapter.withAllowDeselection(false);
            dragDropAdapter.withSelectable(true);


            // if a dragListener was given, add this to the adapter
            if(dragListener != null) {
                dragDropAdapter.withOnPreClickListener(dragListener);
            }

            withAdapter(dragDropAdapter);

            // add items to drawer
            withDrawerItems(this.items);

            // create drawer with this build and set fields
            super.build();
            ProfileDrawer drawer = new ProfileDrawer(this, activity);

            if(headerView != null) {
                // add the header view as top item
                TopSpacerItem headerItem = new TopSpacerItem();
                headerItem.withView(headerView);
                drawer.getHeaderAdapter().add(headerItem);
            }

            // remove the top padding of the recycler view
            RecyclerView rv = drawer.getRecyclerView();
            rv.setPadding(
                    rv.getPaddingLeft(), 0,
                    rv.getPaddingRight(), rv.getPaddingBottom());

            // set the drawer header view
            mHeaderView = headerView;

            // attach drag and drop mode
            drawer.attachDragHelper();

            return drawer;
        }

        @Override
        public DrawerBuilder withHeader(int headerOptionsLayout) {
            headerView = activity.getLayoutInflater().inflate(headerOptionsLayout, null, false);
            return this;
        }

        public DrawerBuilder setDragListener(com.mikepenz.fastadapter.listeners.OnClickListener<com.mikepenz.materialdrawer.model.interfaces.IDrawerItem> dragListener) {
            this.dragListener = dragListener;
            return this;
        }

        /**
         * Adds all items for a list of profile names into the drag drawer.
         *
         * @param profiles TreeSet<Profile> of all profile the should be added
         */
        public void addProfiles(TreeSet<Profile> profiles) {

            // Each profile goes to index 2, pushing earlier ones down. Walking the set in
            // descending order therefore leaves it ascending, e.g. 3, 2, 1 inserted gives 1, 2, 3.
            //make sure the profiles are added in the right order (descending)
            for(Profile p : profiles.descendingSet()) {
                // the hex profile id is used as item identifier
                long identifier = Long.parseLong(p.getId(), 16);
                ProfileItem item = new ProfileItem(p);
                item.withTag("ProfileFragment");
                item.withSelectedBackgroundAnimated(true);
                item.withName(p.getName());
                item.withIdentifier(identifier);
                if(p.isEnabled()) {
                    item.withIcon(R.drawable.profile_enabled);
                }
                else {
                    item.withIcon(R.drawable.profile_disabled);
                }
                // insert after the switch item and the first divider
                items.add(2, item);
            }
        }
    }

    /**
     * Returns the currently selected drawer item
     * or a null reference if there is none
     *
     * @return Current item or null
     */
    public com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem getSelectedItem() {
        return (com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem) getDrawerItem(getCurrentSelection());
    }

    /**
     * Counts profile items in the list by subtracting the six fixed items
     * and the purchase item if it is shown.
     *
     * @return The number of profiles stored in the list
     */
    private int countProfiles() {
        // adjust for purchase option
        int pro = (purchaseItemShown) ? 1 : 0;
        // Example: 10 items with the purchase item shown gives 10 - 1 - 6 = 3 profiles.
        return getDrawerItems().size() - pro - 6;
    }

    /**
     * Attaches the drag and drop helper to the recyclerView of the drawer.
     */
    private void attachDragHelper() {
        // get old recyclerView
        RecyclerView rv = getRecyclerView();

        // create and set the ItemTouchHelper
        com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback callback = new com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback(this);
        android.support.v7.widget.helper.ItemTouchHelper helper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
        helper.attachToRecyclerView(rv);
    }

    /**
     * Adds a profile item behind the last profile.
     *
     * @param profile Profile to add
     * @return Identifier of the added item
     */
    public long addProfile(Profile profile) {
        // Profiles occupy drawer positions 3 to countProfiles() + 2. With 2 profiles at 3 and 4,
        // the new one goes to 5.
        return addProfile(profile, countProfiles() + 3);
    }

    /**
     * Adds a profile item at the given drawer position.
     *
     * @param profile Profile to add
     * @param position Drawer position of the new item
     * @return Identifier of the added item
     */
    public long addProfile(Profile profile, int position) {
        // the hex profile id is used as item identifier
        long identifier = Long.parseLong(profile.getId(), 16);
        ProfileItem item = new ProfileItem(profile);
        item.withTag("ProfileFragment");
        item.withSelectedBackgroundAnimated(true);
        item.withName(profile.getName());
        item.withIdentifier(identifier);
        if(profile.isEnabled()) {
            item.withIcon(R.drawable.profile_enabled);
        }
        else {
            item.withIcon(R.drawable.profile_disabled);
        }
        addItemAtPosition(item, position);
        return identifier;
    }

    /**
     * Removes the selected profile item and finds the position to select next.
     *
     * @return position of the next item to select or -1 if there was only one profile
     */
    public int removeSelectedProfile() {
        long id = getCurrentSelection(); // use an id instead
        // Positions below 3 are moved up by one. For example, selected position 3 gives 2, then 3.
        int pos = getPosition(id) - 1;

        pos = (pos < 3) ? pos + 1 : pos;

        // check for a single profile
        if(countProfiles()-1 == 0) {
            pos = -1;
        }

        // remove the selected item
        removeItem(id);

        return pos;
    }

    /**
     * Callback for the moved item.
     * Gets called when a dragged item was dropped.
     *
     * @param fromPosition The start position of the item
     * @param toPosition   The target position of the item
     */
    @Override
    public void itemTouchDropped(int fromPosition, int toPosition) {
        // Only drops inside the profile range are handled, e.g. with 4 profiles, positions 3 to 6.
        if (toPosition >= 3 && toPosition <= countProfiles() + 3 - 1) {

            // get viewmodel item
            UpdatableTreeSet<Profile> profiles = ViewModelProviders.of(activity)
                    .get(ProfileViewModel.class).getProfiles();

            // Every profile between from and to inclusive gets priority position - 2, so position
            // 3 gets 1. The adapter index is one less than the position, hence i-1.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i <= toPosition; i++) {
                    // profile of the item that needs its priority corrected
                    Profile stored = ((ProfileItem)getItemAdapter().getAdapterItem(i-1)).getProfile();

                    // get new priority for the current item
                    int newPos = i - 3 + 1;

                    // reinsert it into the set
                    profiles.reinsert(stored, p -> p.setPriority(newPos));
                }
            }
            else {
                for (int i = fromPosition; i >= toPosition; i--) {
                    // profile of the item that needs its priority corrected
                    Profile stored = ((ProfileItem)getItemAdapter().getAdapterItem(i-1)).getProfile();

                    // get new priority for the current item
                    int newPos = i - 3 + 1;

                    // reinsert it into the set
                    profiles.reinsert(stored, p -> p.setPriority(newPos));
                }
            }
        }
    }

    @Override
    public boolean itemTouchOnMove(int originIndex, int newIndex) {
        boolean res;
        // Rejects newIndex 0, which would read adapter index -1.
        if(newIndex - 1 < 0) {
            res = false;
        }
        else {
            com.mikepenz.materialdrawer.model.interfaces.IDrawerItem oldItem = getItemAdapter().getAdapterItem(originIndex - 1);
            com.mikepenz.materialdrawer.model.interfaces.IDrawerItem profileItem = getItemAdapter().getAdapterItem(newIndex - 1);

            // Moves only between two profiles. Moves onto fixed items are refused and leave
            // priorities unchanged.
            if(oldItem instanceof ProfileItem && profileItem instanceof ProfileItem) {
                Profile oldProfile = ((ProfileItem)oldItem).getProfile();
                Profile newProfile = ((ProfileItem)profileItem).getProfile();

                // The move and the priority swap happen together, so list order and priorities
                // stay in step.
                com.mikepenz.fastadapter_extensions.utilities.DragDropUtil.onMove((com.mikepenz.fastadapter.adapters.ItemAdapter) getItemAdapter(), originIndex, newIndex);

                // swap priorities
                UpdatableTreeSet<Profile> profiles = ViewModelProviders.of(activity)
                        .get(ProfileViewModel.class).getProfiles();
                int oldPrio = oldProfile.getPriority();
                int newPrio = newProfile.getPriority();
                profiles.deferUpdate(oldProfile, p -> p.setPriority(newPrio));
                profiles.deferUpdate(newProfile, p -> p.setPriority(oldPrio));
                // Out of the set while their priorities change, so it stays sorted.
                profiles.applyPendingUpdates();

                updateItem(oldItem);
                updateItem(profileItem);

                res = true;
            }
            else {
                res = false;
            }
        }

        return res;
    }

    /**
     * Drawer listener callback; shows the reorder tutorial dialog once
     * when at least two profiles are in the drawer.
     *
     * @param drawerView View of the drawer
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        // make sure we're not in the demo mode
        if(!demoMode) {


            // check if at least 2 profiles are in the drawer
            if (dragTutorialPending && countProfiles() >= 2) {
                // Shown once. The preference and the flag are both cleared, so later openings skip
                // it.
                FragmentManager fm = activity.getSupportFragmentManager();
                ReorderProfilesDialog drag_dialog = ReorderProfilesDialog.newInstance();
                drag_dialog.show(fm, "ReorderDialog");

                net.grandcentrix.tray.AppPreferences prefs = new net.grandcentrix.tray.AppPreferences(activity);
                prefs.put("pref_show_drag_tutorial", false);
                dragTutorialPending = false;
            }
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    public void addPurchaseItem() {
        // The identifier lookup prevents adding a second purchase item.
        if(getDrawerItem(R.id.drawerPremium) == null) {
            ActionItem purchase = new ActionItem();
            purchase.withName(R.string.purchase);
            purchase.withIdentifier(R.id.drawerPremium);
            purchase.withIcon(R.drawable.purchase);
            purchase.withSelectedBackgroundAnimated(true);
            purchase.withIsDraggable(false);
            purchase.withSelectable(false);
            // Set before inserting, since countProfiles subtracts one while it is true.
            purchaseItemShown = true;

            addItem(purchase);
        }
    }

    public void removePurchaseItem() {
        removeItem(R.id.drawerPremium);
        // Cleared even if no purchase item existed.
        purchaseItemShown = false;
    }

    /**
     * Gets if the {@link ProfileDrawer} is currently in demo mode.
     *
     * @return Indicates if demo mode is active else false
     */
    public boolean isDemoMode() {
        return demoMode;
    }

    /**
     * Enters demo mode for the navigation drawer.
     * Disables all items, locks the drawer open and starts the ripple on the settings item.
     */
    public void enterDemoMode() {
        demoMode = true;

        // Copied to an array before looping over the items.
        com.mikepenz.materialdrawer.model.interfaces.IDrawerItem[] items = getDrawerItems().toArray(
                    new com.mikepenz.materialdrawer.model.interfaces.IDrawerItem[getDrawerItems().size()]);

        // disable all items
        for(com.mikepenz.materialdrawer.model.interfaces.IDrawerItem item : items) {
            item.withEnabled(false);
        }
        // lock drawer in place
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

        // Settings is re-enabled after every item was disabled, so it is the only active entry.
        // The cast expects the SettingsItem from buildFixedItems.
        SettingsItem si = (SettingsItem)getDrawerItem(R.id.drawerSettings);
        si.setRippling(true);
        si.withEnabled(true);
        getAdapter().notifyAdapterDataSetChanged();
    }

    /**
     * Exits demo mode in the navigation drawer.
     * Enables all previously disabled items.
     */
    public void exitDemoMode() {
        demoMode = false;

        com.mikepenz.materialdrawer.model.interfaces.IDrawerItem[] items = getDrawerItems().toArray(
                new com.mikepenz.materialdrawer.model.interfaces.IDrawerItem[getDrawerItems().size()]);

        // enable all items
        for(com.mikepenz.materialdrawer.model.interfaces.IDrawerItem item : items) {
            item.withEnabled(true);
        }

        SettingsItem si = (SettingsItem)getDrawerItem(R.id.drawerSettings);
        si.setRippling(false);
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getAdapter().notifyAdapterDataSetChanged();

        // Both flags are set to false, so DrawerTutorial neither shows again nor re-enters demo
        // mode.
        net.grandcentrix.tray.AppPreferences prefs = new net.grandcentrix.tray.AppPreferences(activity);
        prefs.put("pref_show_drawer_tutorial", false);
        prefs.put("pref_drawer_enter_demo_mode", false);
    }
}
