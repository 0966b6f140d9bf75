/*
 * Robolectric UI tests for the three list pickers reached from the trigger tab: contacts,
 * installed apps and places. Each test seeds data first (a fake contacts provider, shadow
 * packages, or profiles saved with ProfileStore), then calls open() to reach the picker, and
 * drives it with taps, snackbar actions and menu items. Asynchronous work is advanced with idle()
 * or waitFor(). Results are checked three ways: in the visible rows of the shared list view, in
 * the trigger preference summary after going back, and in the profile that stored() reads back
 * from disk after stopping the activity.
 */
package com.velrobex.ui;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrobex.App;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileStore;
import com.velrobex.profile.model.ApplicationItem;
import com.velrobex.profile.model.Contact;
import com.velrobex.profile.model.LocationTrigger;
import com.velrobex.services.NotificationService;
import com.velrobex.services.SoundService;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.PlacePickerActivity;
import com.velrobex.ui.activities.ProfileActivity;
import com.velrobex.ui.profilesettings.TimeRangeSummaryFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts, apps and places pickers, opened from the trigger tab of the first profile. */
@RunWith(RobolectricTestRunner.class)
public class ListPickersTest {
    /**
     * Set by open(); every helper below reads these, so open() must run first in each test.
     */
    private ProfileActivity main;
    private TimeRangeSummaryFragment triggers;

    /** The phone's address book: Dora has no phone number. */
    public static class AddressBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the sort order argument and returns Carl, Anna, Dora, Bert, so the alphabetical
         * list the tests expect must come from the app side.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String name : new String[]{"Carl", "Anna", "Dora", "Bert"}) {
                // Dora is dropped only when the selection string is exactly the has-phone-number
                // filter, so a picker that asks without that filter would list four names.
                if (name.equals("Dora") && (Contacts.HAS_PHONE_NUMBER + " = 1").equals(selection)) continue;
                // The lookup key "key-" plus the name is what the picker later stores as the
                // contact id, for example "key-Anna".
                cursor.newRow().add(Contacts.LOOKUP_KEY, "key-" + name).add(Contacts.DISPLAY_NAME_PRIMARY, name);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Advances the paused main looper's clock by 50 ms, so posted and delayed tasks due in that
     * window run.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** For work that the app runs on other threads (app loading, search filter). */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of a 20 ms sleep plus a looper idle, so about two seconds of real
        // waiting; on timeout it returns silently and the caller's own assertion reports the
        // failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Main screen, trigger tab, a tap on the preference row. */
    private void open(String key) {
        // Selecting tab 1 (the trigger tab) makes the child fragments exist, and only then can the
        // TimeRangeSummaryFragment be found.
        main = App.startAfterOnboarding();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag("ProfileFragment");
        // If several children match, the last one wins; the tests rely on there being one.
        for (Fragment tab : profile.getChildFragmentManager().getFragments()) {
            if (tab instanceof TimeRangeSummaryFragment) triggers = (TimeRangeSummaryFragment) tab;
        }
        RecyclerView list = triggers.getListView();
        // The preference is scrolled into view first so that findViewHolderForAdapterPosition has
        // a bound holder to click and does not return null.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Needs an earlier permission request, whose permissions are all granted in the shadow app and
     * then reported back.
     */
    private void grantRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(App.app()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
    }

    /**
     * Reads only the child views currently attached to the picker list, not every adapter item;
     * the short lists here fit on screen.
     */
    private <T> List<T> rows(Function<View, T> read) {
        RecyclerView list = main.findViewById(R.id.rcvLocations);
        List<T> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) shown.add(read.apply(list.getChildAt(i)));
        return shown;
    }

    private List<String> titles() {
        return rows(row -> ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    private void tapRow(int index) {
        ((RecyclerView) main.findViewById(R.id.rcvLocations)).getChildAt(index).performClick();
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String text(int id) {
        return text(main.findViewById(id));
    }

    /**
     * Reads the summary from the trigger fragment found by open(), so it is only meaningful once
     * the picker has been left.
     */
    private String summary(String key) {
        return triggers.findPreference(key).getSummary().toString();
    }

    /** The user leaves the app: ProfileActivity stops; the store is read back from the files. */
    private Profile stored() {
        // Pausing and stopping the activity is what these tests rely on to write the store; a
        // fresh ProfileStore then proves the data reached the files.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        return new ProfileStore(App.app()).loadProfiles().first();
    }

    private static LocationManager locationManager() {
        return (LocationManager) App.app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A fix of the phone's GPS, which is on. */
    private static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A current timestamp keeps the fix from looking stale to the code that receives it.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
        // Runs the listener callbacks that simulateLocation posts to the main looper, without
        // advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker has finished: its result reaches the places screen. */
    private void resultOf(PlacePickerActivity picker, ShadowActivity.IntentForResult request) {
        // Hands the picker's result code and intent to the places screen as if the started
        // activity had returned them.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Taps the map up and right of its centre. */
    private void tapMap(PlacePickerActivity picker) {
        View map = picker.findViewById(R.id.map);
        // A DOWN then an UP at the same spot forms a single tap; each event gets the current
        // uptime.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Screen y grows downward, so adding 100 px to x and subtracting 100 px from y lands
            // up and to the right of the centre.
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, map.getWidth() / 2 + 100, map.getHeight() / 2 - 100, 0));
        }
        idle();
    }

    @Test
    public void contactsWithPhoneAreListedSearchedAndTwoStoredForFree() throws Exception {
        // Registers AddressBook under the contacts authority, so the picker's queries reach it.
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        open("pref_contacts");
        grantRequestedPermissions();
        // Dora is missing because she has no phone number, and the rest are sorted.
        assertEquals(Arrays.asList("Anna", "Bert", "Carl"), titles());

        // Rows are Anna (0), Bert (1), Carl (2). This sequence checks Anna, checks and unchecks
        // Bert, checks Carl, and then tries Bert as the third contact, which is refused with the
        // snackbar.
        tapRow(0);
        tapRow(1);
        tapRow(1);
        tapRow(2);
        tapRow(1);
        // Anna and Carl are checked; Bert is past the two free contacts
        assertEquals(main.getString(R.string.contacts_premium), text(R.id.snackbar_text));
        main.findViewById(R.id.snackbar_action).performClick();
        idle();
        // After the snackbar action, Bert still cannot be checked, as the next assertion shows.
        tapRow(1);
        assertEquals(Arrays.asList(true, false, true), rows(row -> ((CheckBox) row.findViewById(R.id.contact_action_view)).isChecked()));

        main.findViewById(R.id.search_button).performClick();
        ((SearchView) main.findViewById(R.id.action_search)).setQuery("Ca", false);
        // The search filter runs off the main thread, so the test polls until only Carl is shown.
        waitFor(() -> titles().equals(Arrays.asList("Carl")));
        assertEquals(Arrays.asList("Carl"), titles());

        main.onBackPressed();
        idle();
        // Leaving the picker updates the summary, and the stored ids are in list order, not tap
        // order.
        assertEquals("2 contacts", summary("pref_contacts"));
        List<String> ids = new ArrayList<>();
        for (Contact contact : stored().getContacts()) ids.add(contact.getId());
        assertEquals(Arrays.asList("key-Anna", "key-Carl"), ids);
    }

    /**
     * Gives the package a label and a solid-colour icon; only packages with launcher set get an
     * activity with a MAIN/LAUNCHER filter.
     */
    private void install(String packageName, String label, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageManager pm = App.app().getPackageManager();
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(0xff3366cc));
        if (!launcher) return;
        // Inside this method, main is the launcher component, not the activity field.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addActivityIfNotPresent(main);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void installedAppsAreListedWithIconsAndCheckedOnesStored() throws Exception {
        install("org.mail", "Mail", true);
        install("org.chat", "Chat", true);
        install("org.sync", "Sync", false);
        open("pref_applications");
        // Apps load on another thread. Three rows appear: Chat, Mail and the app itself; Sync has
        // no launcher entry.
        waitFor(() -> titles().size() == 3);
        assertEquals(Arrays.asList("Chat", "Mail", "Sound Control"), titles());
        // Index 1 is Mail, whose icon is the installed ColorDrawable.
        assertNotNull(rows(row -> ((ImageView) row.findViewById(R.id.icon)).getDrawable()).get(1));

        tapRow(1);
        assertEquals(Arrays.asList(false, true, false), rows(row -> ((CheckBox) row.findViewById(R.id.app_action_view)).isChecked()));

        main.onBackPressed();
        idle();
        assertEquals("1 app", summary("pref_applications"));
        List<ApplicationItem> apps = stored().getApplications();
        assertEquals(1, apps.size());
        assertEquals("org.mail", apps.get(0).getPackageName());
    }

    @Test
    public void systemAppsMenuListsAppsWithoutLauncherEntry() throws Exception {
        install("org.sync", "Sync", false);
        open("pref_applications");
        // Only the app's own launcher entry is listed before the system apps menu is used.
        waitFor(() -> titles().size() == 1);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.system_apps, 0);
        waitFor(() -> titles().contains("Sync"));
        assertTrue(titles().toString(), titles().contains("Sync"));
    }

    @Test
    public void appsPickerLeftWhileLoadingShowsTheAppsOnlyWhenBack() throws Exception {
        // The paused executor captures the picker's AsyncTask work, so the test decides when
        // loading happens.
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        install("org.mail", "Mail", true);
        open("pref_applications");
        RecyclerView.Adapter<?> apps = ((RecyclerView) main.findViewById(R.id.rcvLocations)).getAdapter();
        Instrumentation instrumentation = new Instrumentation();
        // The screen is stopped before the load runs, so the finished load must not fill the
        // adapter yet.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        loader.runAll();
        idle();
        assertEquals(0, apps.getItemCount());
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        // Two items, Mail and the app itself, appear only after the activity is resumed again.
        assertEquals(2, apps.getItemCount());

        // The user reloads and leaves the picker before the apps are read
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.system_apps, 0);
        // The reload from the system apps menu is still queued when the picker is left.
        main.onBackPressed();
        idle();
        // The late load then finishes after the picker is gone; the assertion checks that the
        // summary still reads No apps.
        loader.runAll();
        idle();
        assertEquals("No apps", summary("pref_applications"));
    }

    @Test
    public void placesAreEditedOnTheMapDeletedWithUndoAndOneKeptForFree() throws Exception {
        Profile work = new Profile("Work");
        // Work is saved before the app starts, so it is the first profile and its single place
        // fills the list.
        work.setLocations(new ArrayList<>(Arrays.asList(new LocationTrigger("office", "Office", new LatLng(52.52, 13.40), 100f))));
        ProfileStore store = new ProfileStore(App.app());
        store.addProfile(work);
        store.persistChanges();
        open("pref_locations");
        assertEquals(Arrays.asList("Office"), titles());
        // 52.52 is 52° plus 0.52 × 60 = 31.2', that is 31'12"; 13.40 gives 0.40 × 60 = 24' and 0".
        assertEquals(Arrays.asList("52°31'12\"N 13°24'0\"E"), rows(row -> text(row.findViewById(R.id.description))));

        // edit: the picker shows the place; a tap moves the camera there; save
        tapRow(0);
        // Tapping the place starts the picker for a result; App.start launches that intent so the
        // test can drive the picker.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        PlacePickerActivity picker = (PlacePickerActivity) App.start(edit.intent);
        tapMap(picker);
        ((Toolbar) picker.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        resultOf(picker, edit);
        // The stored check below gives about 52.5213 and 13.4021: 0.5213 × 60 = 31.278', rounded
        // to 31'17"; 0.4021 × 60 = 24.126', rounded to 24'8".
        assertEquals(Arrays.asList("52°31'17\"N 13°24'8\"E"), rows(row -> text(row.findViewById(R.id.description))));

        main.findViewById(R.id.addItem).performClick();
        idle();
        // One place is the free limit, so adding a second shows the premium snackbar.
        assertEquals(main.getString(R.string.locations_premium), text(R.id.snackbar_text));

        ((RecyclerView) main.findViewById(R.id.rcvLocations)).getChildAt(0).findViewById(R.id.location_action_view).performClick();
        idle();
        assertEquals(main.getString(R.string.location_deleted), text(R.id.snackbar_text));
        main.findViewById(R.id.snackbar_action).performClick();
        idle();
        // No address is found at the new spot, so the place no longer bears the old one
        assertEquals(Arrays.asList(main.getString(R.string.no_address_found)), titles());

        main.onBackPressed();
        idle();
        assertEquals("1 place", summary("pref_locations"));
        // Undo restored the moved place, and its radius stays near 100 within 2.
        LocationTrigger office = stored().getLocations().get(0);
        assertEquals(52.5213, office.getLatitude(), 0.0001);
        assertEquals(13.4021, office.getLongitude(), 0.0001);
        assertEquals(100, office.getRadius(), 2);
    }

    @Test
    public void newPlaceStartsAtTheLocationFixAndSwitchesTheProfileWhenEntered() throws Exception {
        ProfileStore store = new ProfileStore(App.app());
        store.addProfile(new Profile("Work"));
        store.persistChanges();
        open("pref_locations");
        // A sticky battery broadcast with no extras exists before the service starts listening.
        App.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        App.service.onListenerConnected();
        main.findViewById(R.id.addItem).performClick();
        idle();
        // Adding a place first asks for permissions; only after they are granted is the picker
        // started.
        grantRequestedPermissions();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        PlacePickerActivity picker = (PlacePickerActivity) App.start(add.intent);
        // The user looks away before the first fix
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(picker);
        instrumentation.callActivityOnResume(picker);
        locate(52.52, 13.40);
        // After the pause and resume, the picker still takes the first fix and formats its
        // subtitle with 44.
        assertEquals(picker.getString(R.string.area, 44), picker.getSupportActionBar().getSubtitle());
        tapMap(picker);
        ((Toolbar) picker.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        resultOf(picker, add);
        // 52.5206 gives 0.5206 × 60 = 31.236', that is 31'14".
        assertEquals(Arrays.asList("52°31'14\"N 13°24'4\"E"), rows(row -> text(row.findViewById(R.id.description))));
        main.findViewById(R.id.addItem).performClick();
        idle();
        assertEquals(main.getString(R.string.locations_premium), text(R.id.snackbar_text));

        main.onBackPressed();
        idle();
        assertEquals("1 place", summary("pref_locations"));
        assertEquals(52.5206, stored().getLocations().get(0).getLatitude(), 0.0001);
        // the user walks into the place and out again
        SoundService service = SoundService.Stub.asInterface(App.service.onBind(new Intent(App.app(), NotificationService.class)));
        // A fix inside the saved place makes Work current; the next fix, at the first position, is
        // outside it and clears the profile.
        locate(52.5206, 13.4011);
        assertEquals("Work", service.getCurrentProfile().getName());
        locate(52.52, 13.40);
        assertNull(service.getCurrentProfile());
    }

    @Test
    public void withLocationOffTheSettingsScreenOpensAndCancelAddsNoPlace() throws Exception {
        // With location off, the picker sends the user to the system location settings screen.
        shadowOf(locationManager()).setLocationEnabled(false);
        open("pref_locations");
        main.findViewById(R.id.addItem).performClick();
        idle();
        grantRequestedPermissions();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        PlacePickerActivity picker = (PlacePickerActivity) App.start(add.intent);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(App.app()).getNextStartedActivity().getAction());
        // A cancelled result with request code 1003 reaches the picker, so it ends without a
        // place.
        shadowOf(picker).callOnActivityResult(1003, Activity.RESULT_CANCELED, null);
        resultOf(picker, add);
        // No place was added, so the list has no rows.
        assertEquals(0, titles().size());
        main.onBackPressed();
        idle();
        assertEquals("No places", summary("pref_locations"));
    }
}
