/*
 * Robolectric tests of the main profile screen. They cover first-start onboarding, the drawer's
 * profile list and service switch, the rename and delete menu dialogs with undo, the action-bar
 * enable switch, leaving with back, and the quick settings tile. Profiles are saved with store()
 * before start() runs onboarding's skip path, and the ActivityController it keeps lets stored()
 * pause and stop the screen. Each outcome is checked in the drawer rows and title, in the running
 * service's profiles field, and in the "priority name [off]" lines read back from disk.
 */
package com.velrobex.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.service.quicksettings.Tile;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.App;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileStore;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.services.NotificationService;
import com.velrobex.services.TimeRangeScheduler;
import com.velrobex.services.VolumeSettingsTile;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.OnboardingActivity;
import com.velrobex.ui.activities.ProfileActivity;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so stored() can pause and stop the screen, and so tests can start and resume it again.
     */
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity main;

    /** Stores profiles before the first start, so the service and the screen load them. */
    private static void store(String... names) {
        // Must run before start(): profiles saved here come first in priority, and the onboarding
        // profile "My profile" is added after them.
        ProfileStore store = new ProfileStore(App.app());
        for (String name : names) store.addProfile(new Profile(name));
        store.persistChanges();
    }

    /** App.startAfterOnboarding, keeping the controller to stop the main screen. */
    private void start() {
        App.bindService();
        App.grantNotificationAccess();
        // The launched activity hands off to onboarding; pressing skip starts the main screen with
        // the intent that onboarding started.
        Activity onboarding = App.next(App.launch());
        onboarding.findViewById(R.id.skip).performClick();
        controller = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(onboarding).getNextStartedActivity()).setup();
        main = controller.get();
        App.idle();
    }

    private List<String> stored() {
        // Stopping the screen leaves it stopped; a test that uses it again must call
        // controller.start().resume() first, as the action-bar switch test does.
        controller.pause().stop();
        List<String> names = new ArrayList<>();
        for (Profile p : new ProfileStore(App.app()).loadProfiles())
            names.add(p.getPriority() + " " + p.getName() + (p.isEnabled() ? "" : " off"));
        return names;
    }

    private View row(int position) {
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
        // The drawer list is measured and laid out at 800 × 3000 so that a view holder exists for
        // each position. Position 1 is the service switch row, and profiles start at position 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position) {
        View row = row(position);
        TextView priority = row.findViewById(R.id.profilePriority);
        // Rows without a priority view, such as the service switch, yield only their name.
        return (priority != null ? priority.getText() + " " : "")
                + ((TextView) row.findViewById(R.id.material_drawer_name)).getText();
    }

    private String title() {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    private MaterialDialog menu(int item, String dialogTag) {
        shadowOf(main).clickMenuItem(item);
        App.idle();
        // The dialog fragment is found by its tag after the menu click has been idled through.
        return (MaterialDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(dialogTag)).getDialog();
    }

    private void confirm(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        App.idle();
    }

    private Object serviceProfiles() {
        // Reads the service's private profiles field by reflection and compares its text form
        // against lists of names.
        return ReflectionHelpers.getField(App.service, "profiles").toString();
    }

    @Test
    public void firstStartShowsOnboardingOnceAndMakesTheFirstProfile() {
        App.bindService();
        App.grantNotificationAccess();
        Activity launched = App.launch();
        // Without a profile, the launched activity finishes and starts onboarding.
        assertTrue(launched.isFinishing());
        Intent toOnboarding = shadowOf(launched).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), toOnboarding.getComponent().getClassName());
        // Turned, the onboarding is made again; its pages still fade as they move
        Activity onboarding = Robolectric.buildActivity(OnboardingActivity.class, toOnboarding).setup().recreate().get();
        App.idle();
        ViewPager pager = onboarding.findViewById(R.id.pager);
        View intro = pager.findViewWithTag(0);
        pager.setCurrentItem(1, false);
        App.idle();
        // Moving to page 1 takes the intro page's title alpha to 0.
        assertEquals(0f, intro.findViewById(R.id.title).getAlpha(), 0.01f);
        onboarding.findViewById(R.id.next).performClick();
        // The first next click only turns the page; the second starts the main screen.
        assertFalse(onboarding.isFinishing());
        onboarding.findViewById(R.id.next).performClick();
        controller = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(onboarding).getNextStartedActivity()).setup();
        main = controller.get();
        assertEquals("My profile", title());
        assertEquals("1 My profile", rowText(3));
        assertEquals("[1 My profile]", stored().toString());

        // A second launch finds the stored profile, so it neither redirects nor makes another
        // profile.
        Activity again = App.launch();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(1, new ProfileStore(App.app()).loadProfiles().size());
    }

    @Test
    public void drawerListsProfilesByPriorityAndShowsTheChosenOne() {
        store("Work", "Home");
        start();
        assertEquals("Work", title());
        assertEquals("1 Work", rowText(3));
        assertEquals("2 Home", rowText(4));
        // The pre-stored Work and Home get priorities 1 and 2, and the profile made by onboarding
        // comes last with 3.
        assertEquals("3 My profile", rowText(5));

        row(4).performClick();
        App.idle();
        assertEquals("Home", title());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabBar).getVisibility());
        assertEquals("Behaviour Triggers", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
    }

    @Test
    public void addProfileFromTheDrawerRefusesAnEmptyName() {
        start();
        // With one profile, row 4 follows the last profile row and opens the create dialog.
        row(4).performClick();
        App.idle();
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("CreateDialog")).getDialog();
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        // OK stays disabled until the name field has text.
        assertFalse(ok.isEnabled());
        dialog.getInputEditText().setText("Office");
        assertTrue(ok.isEnabled());
        confirm(dialog);

        assertEquals("2 Office", rowText(4));
        assertEquals("Office", title());
        // The running service already holds the new profile before anything is saved.
        assertEquals("[Office]", serviceProfiles());
        assertEquals("[1 My profile, 2 Office]", stored().toString());
    }

    @Test
    public void renameFromTheMenuShowsAndStoresTheName() {
        start();
        MaterialDialog dialog = menu(R.id.rename, "RenameDialog");
        assertEquals("My profile", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("Quiet");
        confirm(dialog);

        assertEquals("Quiet", title());
        assertEquals("1 Quiet", rowText(3));
        assertEquals("[1 Quiet]", stored().toString());
    }

    private static int alarms() {
        // Counts every alarm the shadow AlarmManager has scheduled.
        return shadowOf((AlarmManager) App.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void deleteFromTheMenuAndUndoPutsTheProfileBack() {
        store("Work");
        Profile home = new Profile("Home");
        home.setTimeEnabled(true);
        home.setStartTime(22, 0);
        ProfileStore store = new ProfileStore(App.app());
        store.addProfile(home);
        store.persistChanges();
        // Home's time range is scheduled up front, so its alarms exist before deletion.
        TimeRangeScheduler.scheduleProfile(App.app(), home);
        start();
        row(4).performClick();
        App.idle();
        confirm(menu(R.id.delete, "DeleteDialog"));
        assertEquals("Work", title());
        // Only the suffix is checked, because the priority shown for My profile can change once
        // Home is removed.
        assertTrue(rowText(4).endsWith("My profile"));
        assertEquals("[Work]", serviceProfiles());
        assertEquals("[Work, My profile]", ViewModelProviders.of(main).get(ProfileViewModel.class).getProfiles().toString());
        TextView snackbar = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Profile Home deleted", snackbar.getText().toString());

        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        App.idle();
        assertEquals("Home", title());
        assertEquals("2 Home", rowText(4));
        assertEquals("[Work, Home]", serviceProfiles());
        // Undo schedules Home's time range again, giving two alarms.
        assertEquals(2, alarms());

        // Deleting again while the first snackbar shows replaces it: Home's time range ends
        confirm(menu(R.id.delete, "DeleteDialog"));
        // The first delete removes Home again. The second, made while that snackbar shows, removes
        // Work and commits Home's deletion, which cancels its alarms; only My profile is left,
        // with priority 1.
        confirm(menu(R.id.delete, "DeleteDialog"));
        App.idle();
        assertEquals(0, alarms());
        assertEquals("[1 My profile]", stored().toString());
    }

    @Test
    public void deletingTheOnlyProfileHidesTheTabsAndUndoShowsThem() {
        start();
        confirm(menu(R.id.delete, "DeleteDialog"));
        // With no profile left, the title falls back to the app name and the tabs are hidden.
        assertEquals("Sound Control", title());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noProfileViewholder).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabBar).getVisibility());

        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        App.idle();
        assertEquals("My profile", title());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabBar).getVisibility());
        assertEquals("[1 My profile]", stored().toString());
    }

    @Test
    public void actionBarSwitchDisablesAndEnablesTheProfile() {
        start();
        // The enable switch is the action view of the options menu item.
        SwitchCompat enable = (SwitchCompat) shadowOf(main).getOptionsMenu().findItem(R.id.enable).getActionView();
        assertTrue(enable.isChecked());
        enable.performClick();
        App.idle();
        // The row is read again because the drawer rebinds it with the disabled icon.
        ImageView icon = row(3).findViewById(R.id.material_drawer_icon);
        assertEquals(R.drawable.profile_disabled, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("[1 My profile off]", stored().toString());

        // stored() stopped the screen, so it is started and resumed before the menu is used again.
        controller.start().resume();
        ((SwitchCompat) shadowOf(main).getOptionsMenu().findItem(R.id.enable).getActionView()).performClick();
        App.idle();
        icon = row(3).findViewById(R.id.material_drawer_icon);
        assertEquals(R.drawable.profile_enabled, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("[1 My profile]", stored().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        start();
        main.onBackPressed();
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        // After 2100 ms the two-second window has passed, so the next back press counts as a first
        // press again.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This press comes 1900 ms after the previous one, inside the window, so the screen
        // finishes.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerSwitchStopsAndStartsTheService() {
        Profile charging = new Profile("Charging");
        charging.setSocketCharging(true);
        ProfileStore store = new ProfileStore(App.app());
        store.addProfile(charging);
        store.persistChanges();
        start();
        // The sticky state is unplugged while the service connects; plugging in AC then makes
        // Charging active.
        power(0);
        App.service.onListenerConnected();
        power(BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("Disable sound profiles", rowText(1));
        TextView active = main.findViewById(R.id.drawerSubtitle);
        assertEquals("Active: Charging", active.getText().toString());

        row(1).performClick();
        App.idle();
        assertEquals("Enable sound profiles", rowText(1));
        assertFalse(((SwitchCompat) row(1).findViewById(R.id.material_drawer_switch)).isChecked());
        // The default passed here is the opposite of the expected value, so the assertion proves
        // the preference was written.
        assertFalse(new AppPreferences(main).getBoolean("pref_service_enabled", true));
        power(0);
        // The stopped service ignores the unplug, so the subtitle still names Charging.
        assertEquals("Active: Charging", active.getText().toString());

        row(1).performClick();
        App.idle();
        assertEquals("Disable sound profiles", rowText(1));
        assertTrue(new AppPreferences(main).getBoolean("pref_service_enabled", false));
        power(0);
        // Once the service is running again, the unplug clears the active profile.
        assertEquals("No profile active", active.getText().toString());
    }

    @Test
    public void leavingBeforeTheServiceConnectsKeepsTheProfiles() {
        App.bindService();
        // Binding to the service fails, and the profiles made by onboarding must still be saved
        // when the screen stops.
        shadowOf(App.app()).declareComponentUnbindable(new ComponentName(App.app(), NotificationService.class));
        App.grantNotificationAccess();
        Activity onboarding = App.next(App.launch());
        onboarding.findViewById(R.id.skip).performClick();
        controller = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(onboarding).getNextStartedActivity()).setup();
        assertEquals("[1 My profile]", stored().toString());
    }

    /** A tap on the tile: Android hands the intent it starts to the running service. */
    private static void tap(VolumeSettingsTile tile) {
        tile.onClick();
        List<Intent> started = shadowOf(App.app()).getAllStartedServices();
        // The last started intent goes to the running service, with the number of started services
        // as its start id.
        App.service.onStartCommand(started.get(started.size() - 1), 0, started.size());
        App.idle();
    }

    @Test
    public void quickSettingsTileShowsTheServiceOnAfterInstallAndSwitchesIt() {
        start();
        VolumeSettingsTile tile = Robolectric.buildService(VolumeSettingsTile.class).create().get();
        tile.onStartListening();
        // The service is on after install, so the tile starts out active.
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        tap(tile);
        assertEquals("Enable sound profiles", rowText(1));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the service is off, a notification with id 1001 is posted.
        assertNotNull(shadowOf(notifications).getNotification(1001));
        // The tile state only updates when it starts listening again.
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        tap(tile);
        assertEquals("Disable sound profiles", rowText(1));
    }

    private static void power(int plugged) {
        // A non-zero plugged value also sends power connected, and zero sends power disconnected;
        // the sticky broadcast carries the same state for later readers.
        App.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        App.app().sendBroadcast(new Intent(plugged != 0 ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
        App.idle();
    }
}
