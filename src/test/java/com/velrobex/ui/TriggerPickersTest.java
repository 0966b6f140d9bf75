/*
 * Robolectric tests of the trigger tab in ProfileActivity: the time range screen (start and end
 * times, days, end-at-alarm switch) and the Bluetooth and Wi-Fi pickers. Each test opens a screen
 * from the TimeRangeSummaryFragment tab and acts on its rows through the helpers under the user's
 * steps. It then goes back and checks the tab's summaries, the alarms recorded by Robolectric's
 * AlarmManager shadow, and the profile ProfileStore loads after the activity pauses and stops. The
 * clock is fixed at 10:00 local time, so the times built by at() are exact.
 */
package com.velrobex.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velrobex.App;
import com.velrobex.TestClock;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileStore;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.ProfileActivity;
import com.velrobex.ui.profilesettings.TimeRangeSummaryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The time range screen and the Bluetooth and Wi-Fi pickers of the trigger tab. */
@RunWith(RobolectricTestRunner.class)
public class TriggerPickersTest {
    /**
     * Set by timeRangeScreen or by each picker test; the helpers that are not static read it, so
     * one of those must run first.
     */
    private ProfileActivity main;

    @Before
    public void oneApplicationPerProcess() {
        // A fixed 10:00 makes the expected times certain: the 13:00 alarm clock is still ahead
        // today, and 21:30 would be too if today were chosen.
        TestClock.setLocalTime(10, 0);
    }

    @After
    public void resetClock() {
        // Restores the real clock so the fixed time does not carry into other tests.
        TestClock.reset();
    }

    @Test
    public void timeRangeScreenSetsTimesDaysAndAlarmEndAndSchedulesOnLeave() {
        // Calendar counts Sunday as 1, so subtracting 1 gives an index from 0 to 6 into the
        // profile's seven days.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // A system alarm clock at 13:00 today, three hours after the fixed 10:00, is what the
        // end-at-alarm switch follows.
        Calendar alarmClock = at(0, 13, 0);
        alarms().setAlarmClock(new AlarmManager.AlarmClockInfo(alarmClock.getTimeInMillis(), null),
                PendingIntent.getBroadcast(App.app(), 0, new Intent("clock"), PendingIntent.FLAG_IMMUTABLE));
        PreferenceFragmentCompat range = timeRangeScreen();
        click(range, "pref_time_enabled");
        setTime(range, "pref_time_end", 6, 15);
        // With end-at-alarm on, the end shows the alarm clock's 13:00 and its own time picker is
        // disabled; turning it off again brings back the chosen 06:15.
        click(range, "pref_time_alarm");
        assertEquals("Ends at 13:00", range.findPreference("pref_time_end").getSummary());
        assertFalse(range.findPreference("pref_time_end").isEnabled());
        click(range, "pref_time_alarm");
        assertEquals("Ends at 06:15", range.findPreference("pref_time_end").getSummary());
        setTime(range, "pref_time_start", 21, 30);
        AlertDialog days = openDays(range);
        ListView list = days.getListView();
        // All days start chosen, so clicking today's row unchecks only today.
        list.performItemClick(list.getChildAt(today), today, today);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();

        // Leaving the range screen is what schedules the alarms checked below.
        main.onBackPressed();
        App.idle();
        assertEquals("21:30 to 06:15", summary("pref_time_range"));
        // Today is unchosen: the start is tomorrow, the end (past midnight) the day after
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        assertTrue(times.contains(at(1, 21, 30).getTimeInMillis()));
        assertTrue(times.contains(at(2, 6, 15).getTimeInMillis()));
        // The three are the profile's start and end plus the alarm clock set at the top of the
        // test, which the shadow also records; the next test, with no alarm clock, sees two.
        assertEquals(3, times.size());

        Profile stored = stopAndLoad();
        assertTrue(stored.isTimeEnabled());
        // Times are stored as minutes after midnight: 21 * 60 + 30 = 1290 and 6 * 60 + 15 = 375.
        assertEquals(21 * 60 + 30, stored.getStartTime());
        assertEquals(6 * 60 + 15, stored.getEndTime());
        // The switch was turned on and then off, so the stored flag is false.
        assertFalse(stored.isEndsWithAlarm());
        boolean[] expected = {true, true, true, true, true, true, true};
        expected[today] = false;
        assertArrayEquals(expected, stored.getDays());
    }

    @Test
    public void daysCancelAndResetAlarmWithoutClockAndDisablingCancelsAlarms() {
        PreferenceFragmentCompat range = timeRangeScreen();
        click(range, "pref_time_enabled");
        setTime(range, "pref_time_end", 6, 15);
        click(range, "pref_time_alarm");
        main.onBackPressed();
        App.idle();
        // With end-at-alarm on and no alarm clock set, the summary says there is no next alarm,
        // while two alarms are still scheduled.
        assertEquals(main.getString(R.string.no_next_alarm), summary("pref_time_range"));
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());

        // The range screen is opened again from the summary tab and found by its tag in the
        // activity's fragment manager.
        click(summaryTab(), "pref_time_range");
        range = (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentByTag("pref_time_range");
        boolean[] all = {true, true, true, true, true, true, true};
        // Monday's row (index 1) is unchecked, then the dialog is closed first with the negative
        // and then with the neutral button; after either, the active profile still has all seven
        // days.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            AlertDialog days = openDays(range);
            days.getListView().performItemClick(days.getListView().getChildAt(1), 1, 1);
            days.getButton(button).performClick();
            App.idle();
            assertArrayEquals(all, activeProfile().getDays());
        }
        // Opened with the alarm end on, switching it off keeps the end time
        click(range, "pref_time_alarm");
        assertEquals("Ends at 06:15", range.findPreference("pref_time_end").getSummary());
        // Disabling the range and leaving turns the summary to "No time range" and cancels both
        // scheduled alarms.
        click(range, "pref_time_enabled");
        main.onBackPressed();
        App.idle();
        assertEquals("No time range", summary("pref_time_range"));
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void bluetoothPickerListsBondedDevicesAndStoresTheChecked() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(car).setName("Car");
        shadowOf(headset).setName("Headset");
        // Two bonded devices on the shadowed default adapter, the only ones the picker is expected
        // to list.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(car, headset)));
        main = App.startAfterOnboarding();

        RecyclerView list = openPicker("pref_bluetooth", "BluetoothFragment");
        assertEquals(2, list.getAdapter().getItemCount());
        // Checking row 1 and going back stores that one device; the stored address shows row 1 is
        // the headset.
        row(list, 1).performClick();
        main.onBackPressed();
        App.idle();
        assertEquals("1 device", summary("pref_bluetooth"));

        list = openPicker("pref_bluetooth", "BluetoothFragment");
        // Reopening shows the stored choice: Car in row 0 unchecked, and row 1 checked.
        assertEquals("Car", ((TextView) row(list, 0).findViewById(android.R.id.title)).getText());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.bl_action_view)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.bl_action_view)).isChecked());
        main.onBackPressed();
        App.idle();

        Profile stored = stopAndLoad();
        assertEquals(1, stored.getBluetoothDevices().size());
        assertEquals("00:11:22:33:44:66", stored.getBluetoothDevices().get(0).getAddress());
    }

    @Test
    public void wifiPickerStoresTheCheckedNetworksUpToTheFreeLimit() {
        WifiManager wifi = (WifiManager) App.app().getSystemService(Context.WIFI_SERVICE);
        for (String name : new String[]{"Home", "Office", "Cafe"}) {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration keeps an SSID in double quotes, so each name is wrapped that way.
            config.SSID = "\"" + name + "\"";
            wifi.addNetwork(config);
        }
        main = App.startAfterOnboarding();

        RecyclerView list = openPicker("pref_networks", "NetworkFragment");
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows 0 and 1 become checked and row 2 stays unchecked, the free limit of two; the
        // premium notice is shown after that.
        for (int i = 0; i < 3; i++) {
            row(list, i).performClick();
            App.idle();
            assertEquals(i < 2, ((CheckBox) row(list, i).findViewById(R.id.wifi_action_view)).isChecked());
        }
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.networks_premium)));
        main.onBackPressed();
        App.idle();
        assertEquals("2 networks", summary("pref_networks"));

        Profile stored = stopAndLoad();
        // Only the two checked networks are stored, Cafe and Home, so those were rows 0 and 1, and
        // Office was the third row.
        assertEquals("[Network: Cafe{2}, Network: Home{0}]", stored.getNetworks().toString());
    }

    // The user's steps

    private PreferenceFragmentCompat summaryTab() {
        // Index 1 in the tab strip (the TabLayout's first child) selects the second tab. This runs
        // before each summary read and picker open, so the tab is selected again after a back
        // press.
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        App.idle();
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag("ProfileFragment");
        for (Fragment tab : profile.getChildFragmentManager().getFragments()) {
            if (tab instanceof TimeRangeSummaryFragment) return (PreferenceFragmentCompat) tab;
        }
        // Fails the test when no tab of that type exists, instead of returning null.
        throw new AssertionError("no trigger tab");
    }

    private PreferenceFragmentCompat timeRangeScreen() {
        main = App.startAfterOnboarding();
        click(summaryTab(), "pref_time_range");
        // The range screen is shown as an activity-level fragment tagged with its preference key.
        return (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentByTag("pref_time_range");
    }

    private RecyclerView openPicker(String key, String tag) {
        click(summaryTab(), key);
        // Each picker fragment is found by its tag, and its list of choices is the RecyclerView
        // rcvLocations.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rcvLocations);
    }

    private String summary(String key) {
        return summaryTab().findPreference(key).getSummary().toString();
    }

    private static void click(PreferenceFragmentCompat screen, String key) {
        RecyclerView list = screen.getListView();
        // The adapter maps the key to its position; scrolling there plus the forced layout in row
        // makes its view holder exist before the click.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        row(list, position).performClick();
        App.idle();
    }

    private static void setTime(PreferenceFragmentCompat screen, String key, int hour, int minute) {
        click(screen, key);
        // The click opens a TimePickerDialog, taken here as the latest dialog shown.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    private static AlertDialog openDays(PreferenceFragmentCompat screen) {
        click(screen, "pref_time_days");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 1920 pixels makes the RecyclerView bind
        // holders for the rows that fit; a position outside them has no holder, and the call below
        // then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shows(View view, String text) {
        // Works like Screen.text, but compares the text as a String and only answers whether it is
        // shown.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // What the device holds

    private Profile activeProfile() {
        // The view model's in-memory profile, read without stopping the activity.
        return android.arch.lifecycle.ViewModelProviders.of(main)
                .get(com.velrobex.modelview.ProfileViewModel.class).getActiveProfile().getValue();
    }

    /** The user leaves the app: ProfileActivity stops and writes the profiles. */
    private Profile stopAndLoad() {
        // Pause comes before stop, the order Android uses when the user leaves.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
        return new ProfileStore(main).loadProfiles().first();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) App.app().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Returns now plus the given days at hour:minute, with seconds and milliseconds zeroed so it
     * equals an alarm's exact trigger time; at(1, 21, 30) is tomorrow at 21:30.
     */
    private static Calendar at(int days, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }
}
