package com.velrobex.ui.drawer;

import android.arch.lifecycle.t;
import android.content.Context;
import android.support.v4.app.j;
import android.support.v4.app.n;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrobex.helpers.UpdatableTreeSet;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.dialogs.ReorderProfilesDialog;
import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.d_2;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Extended Interface Drawer for dragging profiles.
 */
public class ProfileDrawer
        extends c_2
        implements
            DrawerLayout.c,
            com.mikepenz.b.a.b {

    private j activity;
    private boolean demoMode;
    private boolean purchaseItemShown;
    private boolean dragTutorialShown;

    /**
     * Protected constructor for the build of this drawer.
     *
     * @param builder ProfileDrawerBuilder used to set all components of this drawer
     */
    protected ProfileDrawer(d_2 builder, j activity) {
        super(builder);
        this.activity = activity;
        demoMode = false;
        purchaseItemShown = false;

        Context ctx = h().getContext();
        net.grandcentrix.tray.a_2 prefs = new net.grandcentrix.tray.a_2(ctx);
        // True means the drag tutorial is still pending. The default true covers first start.
        this.dragTutorialShown = prefs.a("pref_show_drag_tutorial", true);
        // Only while the tutorial is pending is this drawer passed to h(), so a(View) reacts only
        // then.
        if(dragTutorialShown) {
            h().a(this);
        }
    }


    /**
     * Builder for {@link ProfileDrawer}.
     * Will create a {@link ProfileDrawer} when calling the build function.
     */
    public static class ProfileDrawerBuilder extends d_2 {

        // ArrayList to add all drawer items to
        private ArrayList<com.mikepenz.materialdrawer.d.a.a_2> items;

        // Drag Listener used for the main adapter
        private com.mikepenz.a.c.h<com.mikepenz.materialdrawer.d.a.a_2> dragListener;

        // Header view used for this Drawer
        private View headerView;

        // Activity the drawer is created in
        private j activity;

        /**
         * Creates a new Drawer Builder that will automatically load all {@link Profile} objects
         * and add them to the drawer elements.
         *
         * @param activity The creating activity instance
         */
        public ProfileDrawerBuilder(j activity) {
            super(activity);
            // buildFixedItems must run first, since addProfiles inserts into items at index 2.
            UpdatableTreeSet<Profile> profiles = t.a(activity)
                    .a(ProfileViewModel.class).getProfiles();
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
            enableItem.b(R.string.disable_service);
            // These identifiers are how items are found later, e.g. b(2131296476L) in demo mode
            // expects this file's SettingsItem.
            enableItem.a(2131296477L);
            enableItem.a(R.drawable.trigger);
            enableItem.g(true);
            enableItem.setSelectable(false);
            enableItem.f(false);

            // create add profile item
            ActionItem addItem = new ActionItem();
            addItem.b(R.string.add_profile);
            addItem.a(2131296473L);
            addItem.a(R.drawable.add);
            addItem.g(true);
            addItem.setSelectable(false);
            addItem.f(false);

            // create settings item
            SettingsItem settings = new SettingsItem();
            settings.b(R.string.settings);
            settings.a(2131296476L);
            settings.a(R.drawable.settings);
            settings.a((Object) "SettingsFragment");
            settings.g(true);
            settings.setSelectable(false);
            settings.f(false);

            // create help item
            ActionItem helpItem = new ActionItem();
            helpItem.b(R.string.help);
            helpItem.a(2131296474L);
            helpItem.a(R.drawable.help);
            helpItem.g(true);
            helpItem.setSelectable(false);
            helpItem.f(false);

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
         * Builds a ProfileDrawer instead of the default {@link c_2}.
         *
         * @return ProfileDrawer that has all components set
         */
        public ProfileDrawer build() {
            // initialize adapter
            com.mikepenz.a.b_2 dragDropAdapter =
                    new com.mikepenz.a.b_2<>();
            dragDropAdapter.d(false);
            dragDropAdapter.e(true);


            // if a dragListener was given, add this to the adapter
            if(dragListener != null) {
                dragDropAdapter.b(dragListener);
            }

            a(dragDropAdapter);

            // add items to drawer
            a(this.items);

            // create drawer with this build and set fields
            super.b();
            ProfileDrawer drawer = new ProfileDrawer(this, activity);

            if(headerView != null) {
                // add the header view as top item
                TopSpacerItem fab = new TopSpacerItem();
                fab.a(headerView);
                drawer.n().b(new com.mikepenz.materialdrawer.d.a.a_2[]{fab});
            }

            // remove the top padding of the recycler view
            RecyclerView rv = drawer.l();
            rv.setPadding(
                    rv.getPaddingLeft(), 0,
                    rv.getPaddingRight(), rv.getPaddingBottom());

            // set the drawer header view
            E = headerView;

            // attach drag and drop mode
            drawer.attachDragHelper();

            return drawer;
        }

        @Override
        public d_2 a(int headerOptionsLayout) {
            headerView = activity.getLayoutInflater().inflate(headerOptionsLayout, null, false);
            return this;
        }

        public d_2 setDragListener(com.mikepenz.a.c.h<com.mikepenz.materialdrawer.d.a.a_2> dragListener) {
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
            TreeSet<Profile> prios =
                    profiles;

            //make sure the profiles are added in the right order (descending)
            for(Profile p : prios.descendingSet()) {
                // the hex profile id is used as item identifier
                long identifier = Long.parseLong(p.getId(), 16);
                ProfileItem item = new ProfileItem(p);
                item.a((Object) "ProfileFragment");
                item.g(true);
                item.a(p.getName());
                item.a(identifier);
                if(p.isEnabled()) {
                    item.a(R.drawable.profile_enabled);
                }
                else {
                    item.a(R.drawable.profile_disabled);
                }
                // insert after the switch item and the first divider
                items.add(2, item);
            }
        }

        @Override
        public c_2 b() {
            return build();
        }
    }

    /**
     * Returns the currently selected drawer item
     * or a null reference if there is none
     *
     * @return Current item or null
     */
    public com.mikepenz.materialdrawer.d.d getSelectedItem() {
        return (com.mikepenz.materialdrawer.d.d) b(u());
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
        return p().size() - pro - 6;
    }

    /**
     * Attaches the drag and drop helper to the recyclerView of the drawer.
     */
    private void attachDragHelper() {
        // get old recyclerView
        RecyclerView rv = l();

        // create and set the ItemTouchHelper
        com.mikepenz.b.a.c callback = new com.mikepenz.b.a.c(this);
        android.support.v7.widget.a.a_2 helper = new android.support.v7.widget.a.a_2(callback);
        helper.a(rv);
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
        item.a((Object) "ProfileFragment");
        item.g(true);
        item.a(profile.getName());
        item.a(identifier);
        if(profile.isEnabled()) {
            item.a(R.drawable.profile_enabled);
        }
        else {
            item.a(R.drawable.profile_disabled);
        }
        b(item, position);
        return identifier;
    }

    /**
     * Gets the insert position based on the currently selected item.
     *
     * @return position based on the selected item or -1 if there is only one profile
     */
    public int findInsertPosition() {
        long id = u(); // use an id instead
        // Positions below 3 are moved up by one. For example, selected position 3 gives 2, then 3.
        int pos = a(id) - 1;

        pos = (pos < 3) ? pos + 1 : pos;

        // check for a single profile
        if(countProfiles()-1 == 0) {
            pos = -1;
        }

        // reselect so the item will still be selected
        c(id);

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
    public void b(int fromPosition, int toPosition) {
        // Only drops inside the profile range are handled, e.g. with 4 profiles, positions 3 to 6.
        if (toPosition >= 3 && toPosition <= countProfiles() + 3 - 1) {

            // get viewmodel item
            UpdatableTreeSet<Profile> profiles = t.a(activity)
                    .a(ProfileViewModel.class).getProfiles();

            // Every profile between from and to inclusive gets priority position - 2, so position
            // 3 gets 1. The adapter index is one less than the position, hence i-1.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i <= toPosition; i++) {
                    // profile of the item that needs its priority corrected
                    Profile stored = ((ProfileItem)o().b(i-1)).getProfile();

                    // get new priority for the current item
                    int newPos = i - 3 + 1;

                    // reinsert it into the set
                    profiles.reinsert(stored, p -> p.setPriority(newPos));
                }
            }
            else {
                for (int i = fromPosition; i >= toPosition; i--) {
                    // profile of the item that needs its priority corrected
                    Profile stored = ((ProfileItem)o().b(i-1)).getProfile();

                    // get new priority for the current item
                    int newPos = i - 3 + 1;

                    // reinsert it into the set
                    profiles.reinsert(stored, p -> p.setPriority(newPos));
                }
            }
        }
    }

    @Override
    public boolean a(int originIndex, int newIndex) {
        boolean res;
        // Rejects newIndex 0, which would read adapter index -1.
        if(newIndex - 1 < 0) {
            res = false;
        }
        else {
            com.mikepenz.materialdrawer.d.a.a_2 oldItem = (com.mikepenz.materialdrawer.d.a.a_2) o().b(originIndex - 1);
            com.mikepenz.materialdrawer.d.a.a_2 profileItem = (com.mikepenz.materialdrawer.d.a.a_2) o().b(newIndex - 1);

            // Moves only between two profiles. Moves onto fixed items are refused and leave
            // priorities unchanged.
            if(oldItem instanceof ProfileItem && profileItem instanceof ProfileItem) {
                Profile oldProfile = ((ProfileItem)oldItem).getProfile();
                Profile newProfile = ((ProfileItem)profileItem).getProfile();

                // The move and the priority swap happen together, so list order and priorities
                // stay in step.
                com.mikepenz.b.b.a_2.a((com.mikepenz.a.a.a_2) o(), originIndex, newIndex);

                // swap priorities
                int oldPrio = oldProfile.getPriority();
                oldProfile.setPriority(newProfile.getPriority());
                newProfile.setPriority(oldPrio);

                b(oldItem);
                b(profileItem);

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
    public void a(View drawerView) {
        // make sure we're not in the demo mode
        if(!demoMode) {


            // check if at least 2 profiles are in the drawer
            if (dragTutorialShown && countProfiles() >= 2) {
                // Shown once. The preference and the flag are both cleared, so later openings skip
                // it.
                n fm = activity.g();
                ReorderProfilesDialog drag_dialog = ReorderProfilesDialog.newInstance();
                drag_dialog.a(fm, "ReorderDialog");

                net.grandcentrix.tray.a_2 prefs = new net.grandcentrix.tray.a_2(activity);
                prefs.b("pref_show_drag_tutorial", false);
                dragTutorialShown = false;
            }
        }
    }

    @Override
    public void b(View drawerView) {

    }

    @Override
    public void a(View drawerView, float slideOffset) {

    }

    @Override
    public void a(int newState) {

    }

    public void addPurchaseItem() {
        // The identifier lookup prevents adding a second purchase item.
        if(b(2131296475L) == null) {
            ActionItem purchase = new ActionItem();
            purchase.b(R.string.purchase);
            purchase.a(2131296475L);
            purchase.a(R.drawable.purchase);
            purchase.g(true);
            purchase.setSelectable(false);
            purchase.f(false);
            // Set before inserting, since countProfiles subtracts one while it is true.
            purchaseItemShown = true;

            c(purchase);
        }
    }

    public void removePurchaseItem() {
        c(2131296475L);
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
        com.mikepenz.materialdrawer.d.a.a_2[] items = p().toArray(
                    new com.mikepenz.materialdrawer.d.a.a_2[p().size()]);

        // disable all items
        for(com.mikepenz.materialdrawer.d.a.a_2 item : items) {
            item.d(false);
        }
        // lock drawer in place
        h().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

        // Settings is re-enabled after every item was disabled, so it is the only active entry.
        // The cast expects the SettingsItem from buildFixedItems.
        SettingsItem si = (SettingsItem)b(2131296476L);
        si.setRippling(true);
        si.d(true);
        m().m();
    }

    /**
     * Exits demo mode in the navigation drawer.
     * Enables all previously disabled items.
     */
    public void exitDemoMode() {
        demoMode = false;

        com.mikepenz.materialdrawer.d.a.a_2[] items = p().toArray(
                new com.mikepenz.materialdrawer.d.a.a_2[p().size()]);

        // enable all items
        for(com.mikepenz.materialdrawer.d.a.a_2 item : items) {
            item.d(true);
        }

        SettingsItem si = (SettingsItem)b(2131296476L);
        si.setRippling(false);
        h().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        m().m();

        // Both flags are set to false, so DrawerTutorial neither shows again nor re-enters demo
        // mode.
        net.grandcentrix.tray.a_2 prefs = new net.grandcentrix.tray.a_2(activity);
        prefs.b("pref_show_drawer_tutorial", false);
        prefs.b("pref_drawer_enter_demo_mode", false);
    }
}
