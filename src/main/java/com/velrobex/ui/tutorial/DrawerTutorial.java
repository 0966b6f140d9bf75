package com.velrobex.ui.tutorial;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tooltip.view.Tooltip;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.drawer.ProfileDrawer;

/**
 * Shows different tutorial boxes that explain the app.
 *
 * The shown explaination tutorials are automatically remembered and wont be displayed again
 * unless the preference value has been reset manualy.
 *
 */
@SuppressWarnings("WeakerAccess")
public class DrawerTutorial {
    /** If the tutorial for the drawer is currently shown */
    private static boolean tutorialShown;

    /** Drawer that is the tutorials target */
    private ProfileDrawer drawer;

    /**
     * Initializes a tutorial for the {@link #drawer}.
     *
     * @param activity Activity the drawer is created in
     * @param drawer Drawer target of this tutorial
     */
    public DrawerTutorial(FragmentActivity activity, ProfileDrawer drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    /** Activity the drawer is created in */
    private FragmentActivity activity;

    /**
     * Loads and shows the tutorial tooltips for the navigation drawer.
     */
    public void showDrawerTutorial() {
        // Both flags default to true, so on first start the tutorial shows and demo mode follows
        // when it is dismissed.
        net.grandcentrix.tray.AppPreferences prefs = new net.grandcentrix.tray.AppPreferences(activity);
        boolean showTutorial = prefs.getBoolean("pref_show_drawer_tutorial", true);
        final boolean enterDemoMode = prefs.getBoolean("pref_drawer_enter_demo_mode", true);

        // when the demo mode is already completely activated make sure tutorial isn't shown again
        if(!enterDemoMode) {
            // Clears both flags once demo mode is off. showTutorial was already read above, so
            // this write only takes effect on later calls.
            prefs.put("pref_show_drawer_tutorial", false);
            prefs.put("pref_drawer_enter_demo_mode", false);
        }


        if(showTutorial) {
            String title = getResourceString(R.string.tutorial_title);
            String message = getResourceString(R.string.tutorial_message);
            Toolbar tb = (Toolbar)activity.findViewById(R.id.toolbar);
            Tooltip tt = Tooltip.forToolbarNavigationIcon(tb, title, message);
            tt.cancelable(false).transparentTarget(true);

            // enterDemoMode is captured as a final local, so the callback acts on the value read
            // when the tutorial was shown.
            com.tooltip.view.TooltipView.Listener drawerTutorialCallback = new com.tooltip.view.TooltipView.Listener() {
                @Override
                public void onTargetClick(com.tooltip.view.TooltipView targetView) {
                    super.onTargetClick(targetView);
                    drawer.openDrawer();
                    // Clears the static flag, so the profile and enable tutorials may appear again
                    // after this one.
                    tutorialShown = false;

                    if(enterDemoMode) {
                        drawer.enterDemoMode();
                    }
                }
            };

            com.tooltip.view.TooltipView.showFor(activity, tt, drawerTutorialCallback);
            // Static, so it is shared by all instances. While it is true, showProfileTutorial and
            // showEnableTutorial do nothing.
            tutorialShown = true;
        }
    }

    /**
     * Loads and shows the settings tutorial for the profile view settings
     * @param view View of the setting button that is pointed to
     */
    public void showProfileTutorial(View view) {
        net.grandcentrix.tray.AppPreferences prefs = new net.grandcentrix.tray.AppPreferences(activity);
        boolean profileTooltip = prefs.getBoolean("pref_show_profile_tutorial", true);
        if(profileTooltip && !tutorialShown) {
            // The flag is cleared before the tooltip is shown, so it appears at most once even if
            // it is never finished.
            prefs.put("pref_show_profile_tutorial", false);
            Tooltip tt = Tooltip.forView(view,
                    getResourceString(R.string.profile_settings_title),
                    getResourceString(R.string.profile_settings_message));
            tt.cancelable(false).transparentTarget(false);
            com.tooltip.view.TooltipView.showFor(activity, tt);
        }
    }

    /**
     * Loads and shows the enable switch tutorial for the enable/disable the service
     */
    public void showEnableTutorial() {
        net.grandcentrix.tray.AppPreferences prefs = new net.grandcentrix.tray.AppPreferences(activity);
        // Reads the same key as showProfileTutorial, so whichever of the two runs first uses it up
        // and the other stays hidden.
        boolean profileTooltip = prefs.getBoolean("pref_show_profile_tutorial", true);
        if(profileTooltip && !tutorialShown) {
            prefs.put("pref_show_profile_tutorial", false);

            String title = getResourceString(R.string.profile_settings_title);
            String message = getResourceString(R.string.profile_settings_message);
            Toolbar tb = (Toolbar)activity.findViewById(R.id.toolbar);
            // Points at the view with id enable inside the toolbar rather than at the toolbar
            // itself.
            Tooltip tt = Tooltip.forToolbarMenuItem(tb, R.id.enable, title, message);
            tt.cancelable(true).transparentTarget(false);
            com.tooltip.view.TooltipView.showFor(activity, tt);
        }
    }

    /**
     * Quicker resource access
     *
     * @param id Resource identifier
     * @return Corresponding resource as a string
     */
    private String getResourceString(int id) {
        return activity.getString(id);
    }
}
