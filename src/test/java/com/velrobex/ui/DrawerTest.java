/*
 * Runs the main activity through onboarding under Robolectric and checks the profile drawer.
 * Dragging profile rows renumbers the stored priorities, and the reorder demo dialog appears once
 * and loops until dismissed. The tutorial tooltips lead into a locked demo mode that opening
 * Settings ends. The file also covers the notification access dialog, the rate dialog's launch and
 * day counts, and the premium item. Helpers reach the drawer, its row holders, the drag callback
 * and tooltip anchors through private fields, and time moves on the main looper in 100 ms steps so
 * animation frames and delayed work run. The default uncaught exception handler is saved and
 * restored because the rate test replaces it and reports a crash through it.
 */
package com.velrobex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.tooltip.view.TooltipView;
import com.velrobex.App;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileStore;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.ProfileActivity;
import com.velrobex.ui.activities.SettingsActivity;
import com.velrobex.ui.drawer.ProfileDrawer;
import com.velrobex.ui.drawer.ProfileItem;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Captured when the test instance is built, before any test replaces the handler.
     */
    private final Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    /** Like App.startAfterOnboarding, keeping the controller for recreation. */
    private static ActivityController<ProfileActivity> startMain() {
        App.bindService();
        // Access is granted here; the permission test below leaves it out and gets the permission
        // dialog instead.
        App.grantNotificationAccess();
        Activity onboarding = App.next(App.launch());
        onboarding.findViewById(R.id.skip).performClick();
        // The intent the skip button started builds the activity, and setup() drives it through
        // create, start and resume.
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(onboarding).getNextStartedActivity()).setup();
        App.idle();
        return c;
    }

    private static ProfileDrawer drawer(Activity a) {
        // Reads the activity's private drawer field; renaming that field breaks every test here.
        return getField(a, "drawer");
    }

    private static void open(ProfileDrawer d, boolean open) {
        // Passing false skips the slide animation, so the drawer is open or closed as soon as the
        // call returns.
        if (open) d.getDrawerLayout().openDrawer(GravityCompat.START, false);
        else d.getDrawerLayout().closeDrawer(GravityCompat.START, false);
        App.idle();
    }

    private static RecyclerView.ViewHolder row(ProfileDrawer d, int position) {
        // Returns null for a position with no laid-out row, so callers open the drawer before
        // using it.
        return d.getRecyclerView().findViewHolderForAdapterPosition(position);
    }

    /** Opens the drawer, taps the item's row, and lets the drawer settle closed. */
    private static void clickItem(ProfileDrawer d, int id) {
        open(d, true);
        // Finds the row by the item's identifier because positions shift as profiles are added.
        row(d, d.getPosition((long) id)).itemView.performClick();
        App.idle();
        open(d, false);
    }

    private static void createProfile(ProfileActivity a, String name) {
        clickItem(drawer(a), R.id.drawerAddProfile);
        // The create dialog is found by its fragment tag, and its text field takes the new
        // profile's name.
        MaterialDialog dialog = (MaterialDialog) dialog(a, "CreateDialog").getDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        App.idle();
    }

    private static DialogFragment dialog(Activity a, String tag) {
        return (DialogFragment) ((ProfileActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static ItemTouchHelper.Callback dragCallback(ProfileDrawer d) {
        RecyclerView rv = d.getRecyclerView();
        for (int i = 0; i < rv.getItemDecorationCount(); i++)
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) return getField(rv.getItemDecorationAt(i), "mCallback");
        throw new AssertionError("no drag helper");
    }

    private static String profileNames(ProfileDrawer d) {
        StringBuilder names = new StringBuilder();
        for (IDrawerItem item : d.getDrawerItems())
            if (item instanceof ProfileItem) names.append(((ProfileItem) item).getProfile().getName()).append(';');
        return names.toString();
    }

    private static String stored(Activity a) {
        StringBuilder s = new StringBuilder();
        // Priority then name for each stored profile, read from the files by a fresh store, such
        // as 1Work;2My profile;.
        for (Profile p : new ProfileStore(a).loadProfiles()) s.append(p.getPriority()).append(p.getName()).append(';');
        return s.toString();
    }

    private static List<TooltipView> tooltips(Activity a) {
        List<TooltipView> tips = new ArrayList<>();
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // Tooltips are added as direct children of the decor view, so only that one level is
        // searched.
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof TooltipView) tips.add((TooltipView) decor.getChildAt(i));
        return tips;
    }

    /** Taps the centre of the tooltip's target. */
    private static void tapTarget(TooltipView tip) {
        // The anchor bounds are used as screen coordinates; the tooltip's own screen position is
        // subtracted to get touch points local to it.
        Rect target = getField(getField(tip, "tooltip"), "anchorBounds");
        int[] at = new int[2];
        tip.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            tip.dispatchTouchEvent(MotionEvent.obtain(now, now, action, target.centerX() - at[0], target.centerY() - at[1], 0));
        App.idle();
    }

    /** Time passes in steps, so each animation frame and delayed restart gets its turn. */
    private static void passSeconds(int seconds) {
        // Ten 100 ms steps per second, so passSeconds(3) idles the looper 30 times.
        for (int i = 0; i < seconds * 10; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void draggingSwapsStoredPrioritiesAndReorderDialogShowsOnce() {
        ActivityController<ProfileActivity> c = startMain();
        ProfileActivity a = c.get();
        ProfileDrawer d = drawer(a);
        open(d, true);
        // With only the starting profile, opening the drawer shows no reorder dialog.
        assertNull(dialog(a, "ReorderDialog"));
        open(d, false);

        createProfile(a, "Work");
        open(d, true);
        // A second profile now exists, so opening the drawer shows the reorder dialog.
        DialogFragment reorder = dialog(a, "ReorderDialog");
        // A one-element array lets the anonymous listener increment a count held in a local that
        // must stay effectively final.
        int[] runs = {0};
        ((AnimatorSet) getField(reorder, "animatorSet")).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runs[0]++;
            }
        });
        passSeconds(3);
        // More than one finished run within three seconds shows that the demo restarts after it
        // ends.
        assertTrue(runs[0] > 1);
        ((MaterialDialog) reorder.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        App.idle();
        // The demo loops until the dialog is dismissed: the run under way ends and none follows
        passSeconds(2);
        int dismissedAfter = runs[0];
        passSeconds(5);
        assertEquals(dismissedAfter, runs[0]);

        ItemTouchHelper.Callback drag = dragCallback(d);
        // Row 3 holds My profile and row 4 the new Work; one move swaps them.
        RecyclerView.ViewHolder first = row(d, 3);
        assertTrue(drag.onMove(d.getRecyclerView(), first, row(d, 4)));
        // clearView ends the drag, as ItemTouchHelper does when the finger lifts.
        drag.clearView(d.getRecyclerView(), first);
        open(d, false);
        open(d, true);
        // Once a drag has happened, reopening the drawer no longer shows the reorder dialog.
        assertNull(dialog(a, "ReorderDialog"));

        // Recreating the activity rebuilds the drawer, so the order asserted next is the one that
        // was stored.
        c.recreate();
        App.idle();
        assertEquals("Work;My profile;", profileNames(drawer(c.get())));
        assertEquals("1Work;2My profile;", stored(a));
    }

    @Test
    public void dragAcrossProfilesRenumbersThemAndStopsAtFixedItems() {
        ActivityController<ProfileActivity> c = startMain();
        ProfileActivity a = c.get();
        createProfile(a, "Work");
        createProfile(a, "Home");
        ProfileDrawer d = drawer(a);
        open(d, true);
        ItemTouchHelper.Callback drag = dragCallback(d);
        RecyclerView rv = d.getRecyclerView();
        // Rows 3 to 5 hold My profile, Work and Home; My profile moves down to 5, and the move to
        // row 6 is refused because that row is not a profile.
        RecyclerView.ViewHolder dragged = row(d, 3);
        assertTrue(drag.onMove(rv, dragged, row(d, 4)));
        assertTrue(drag.onMove(rv, dragged, row(d, 5)));
        assertFalse(drag.onMove(rv, dragged, row(d, 6)));
        drag.clearView(rv, dragged);

        c.recreate();
        App.idle();
        assertEquals("Work;Home;My profile;", profileNames(drawer(c.get())));
        assertEquals("1Work;2Home;3My profile;", stored(a));
    }

    @Test
    public void drawerTutorialLeadsIntoDemoModeUntilSettingsOpen() {
        ProfileActivity a = App.startAfterOnboarding();
        ProfileDrawer d = drawer(a);
        // One tooltip after onboarding; tapping its target starts demo mode, locking the drawer
        // open with only Settings enabled.
        assertEquals(1, tooltips(a).size());
        tapTarget(tooltips(a).get(0));
        assertTrue(d.isDemoMode());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, d.getDrawerLayout().getDrawerLockMode(GravityCompat.START));
        for (IDrawerItem item : d.getDrawerItems())
            assertEquals(item.getIdentifier() == R.id.drawerSettings, item.isEnabled());

        // The profile tooltip follows once, over the profile's switch.
        a.invalidateOptionsMenu();
        App.idle();
        assertEquals(1, tooltips(a).size());
        tapTarget(tooltips(a).get(0));
        // A further rebuild adds no tooltip, so the profile tooltip shows only once.
        a.invalidateOptionsMenu();
        App.idle();
        assertEquals(0, tooltips(a).size());

        // Opening Settings from the drawer starts SettingsActivity and ends demo mode, unlocking
        // the drawer and enabling every item.
        clickItem(d, R.id.drawerSettings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(d.isDemoMode());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, d.getDrawerLayout().getDrawerLockMode(GravityCompat.START));
        for (IDrawerItem item : d.getDrawerItems()) assertTrue(item.isEnabled());

        // A later launch shows no tooltip, so the tutorial does not start again.
        assertEquals(0, tooltips(App.launch()).size());
    }

    @Test
    public void missingNotificationAccessLeadsToListenerSettings() {
        // Notification access is not granted here, so the launch after onboarding shows
        // PermissionDialog.
        App.bindService();
        Activity onboarding = App.next(App.launch());
        onboarding.findViewById(R.id.skip).performClick();
        Activity a = App.next(onboarding);
        MaterialDialog dialog = (MaterialDialog) dialog(a, "PermissionDialog").getDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        App.idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    /** The device clock cannot be moved here, so the first launch is moved back instead. */
    private static void threeDaysPass() {
        AppPreferences prefs = new AppPreferences(App.app());
        // Moves the stored first launch three days back; with no stored value it starts from 0 and
        // becomes negative.
        prefs.put("pref_date_first_launch", prefs.getLong("pref_date_first_launch", 0L) - Duration.ofDays(3).toMillis());
    }

    // The first start counts two launches: the one that shows the onboarding and the one after it.
    @Test
    public void rateDialogAfterFiveLaunchesAndThreeDaysButNeverAfterCrash() {
        // A no-op handler goes in first; the crash below goes to whatever default handler is set
        // after the launches, and restoreHandler puts the original back.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        assertNull(dialog(App.startAfterOnboarding(), "RateDialog"));
        // The first start counts as launches 1 and 2, so this covers 3 to 5; without three days
        // passed no dialog shows, and after them launch 6 does.
        for (int launch = 3; launch <= 5; launch++) assertNull(dialog(App.launch(), "RateDialog"));
        threeDaysPass();
        assertNotNull(dialog(App.launch(), "RateDialog"));

        // Once a crash has been reported, the next launch shows no rate dialog even though both
        // counts are met.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        assertNull(dialog(App.launch(), "RateDialog"));
    }

    @Test
    public void rateDialogWaitsForFifthLaunchAndNoEndsIt() {
        App.startAfterOnboarding();
        threeDaysPass();
        // With three days already passed the launch count alone decides: launches 3 and 4 show
        // nothing and the fifth shows the dialog.
        for (int launch = 3; launch <= 4; launch++) assertNull(dialog(App.launch(), "RateDialog"));
        Activity fifth = App.launch();
        ((MaterialDialog) dialog(fifth, "RateDialog").getDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        App.idle();
        assertNull(dialog(App.launch(), "RateDialog"));
    }

    @Test
    public void purchaseFromDrawerStaysUnpaid() {
        ProfileActivity a = App.startAfterOnboarding();
        ProfileDrawer d = drawer(a);
        clickItem(d, R.id.drawerPremium);
        ProfileViewModel vm = ViewModelProviders.of(a).get(ProfileViewModel.class);
        // Tapping premium leaves the premium state false, keeps the premium item in the drawer and
        // the item count at 8.
        assertFalse(vm.getPremiumState().getValue());
        assertNotNull(d.getDrawerItem((long) R.id.drawerPremium));
        assertEquals(8, d.getDrawerItems().size());
    }
}

