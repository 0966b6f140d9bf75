/*
 * Robolectric tests of the screens opened from ProfileActivity's navigation drawer. The first test
 * changes each default-profile setting through its dialog or switch, then reads the values back
 * from Tray's AppPreferences under fixed keys. The second test clicks each about row and checks
 * the Intent that Robolectric records as the next started activity. App.next picks up the activity
 * a drawer click started, and App.idle lets dialog results and intents land before they are
 * checked.
 */
package com.velrobex.ui;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.App;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.OnboardingActivity;
import com.velrobex.ui.activities.ProfileActivity;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.velrobex.ui.Screen.row;
import static com.velrobex.ui.Screen.summary;
import static com.velrobex.ui.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * As in ProfileTabsTest, the tall 2000dp screen keeps the lower settings rows laid out for the
 * text search in Screen.row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsScreensTest {
    /** Each setting is stored under the key and type that NotificationService reads. */
    @Test
    public void settingsAreStoredWhereTheServiceReadsThem() {
        ProfileActivity main = App.startAfterOnboarding();
        main.findViewById(R.id.drawerSettings).performClick();
        AppCompatActivity settings = (AppCompatActivity) App.next(main);
        // Settings dialogs belong to the settings activity's own fragment manager, so their tags
        // are found there directly, with no child manager involved.
        FragmentManager fm = settings.getSupportFragmentManager();

        row(settings, R.string.pref_title_default_ringmode).performClick();
        AlertDialog modes = (AlertDialog) Screen.dialog(fm, "RingmodeDialog");
        // Position 2 is stored as 4 and shown as "Alarms only", the same mapping the profile's
        // ring mode uses.
        modes.getListView().performItemClick(null, 2, 2);
        modes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        int[] titles = {R.string.pref_title_default_ring_volume, R.string.pref_title_default_media_volume,
                R.string.pref_title_default_alarm_volume};
        // Progress i + 2 stores 2, 3 and 4 for ring, media and alarm; the media summary then reads
        // "3 of 15".
        for (int i = 0; i < titles.length; i++) {
            row(settings, titles[i]).performClick();
            MaterialDialog dialog = (MaterialDialog) Screen.dialog(fm, "VolumeDialog");
            ((SeekBar) dialog.getCustomView().findViewById(R.id.slider)).setProgress(i + 2);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            App.idle();
        }
        // One click flips each switch once: delayed and headphone end true, and disabled ends
        // false.
        row(settings, R.string.pref_title_delayed_notification).performClick();
        row(settings, R.string.pref_title_disabled_notification).performClick();
        row(settings, R.string.pref_title_disable_headphone).performClick();

        AppPreferences prefs = new AppPreferences(settings);
        // Each read passes a default that the assertion would reject (-1 for ints, the opposite
        // value for booleans), so a missing key fails the test instead of passing by default.
        assertEquals(4, prefs.getInt("pref_default_ringmode", -1));
        assertEquals("Alarms only", summary(settings, R.string.pref_title_default_ringmode));
        assertEquals(2, prefs.getInt("pref_default_ring_volume", -1));
        assertEquals(3, prefs.getInt("pref_default_media_volume", -1));
        assertEquals(4, prefs.getInt("pref_default_alarm_volume", -1));
        assertEquals("3 of 15", summary(settings, R.string.pref_title_default_media_volume));
        assertTrue(prefs.getBoolean("pref_delayed_notification", false));
        assertFalse(prefs.getBoolean("pref_disabled_notification", true));
        assertTrue(prefs.getBoolean("pref_disable_headphone", false));
    }

    /** The about rows send the mail chooser, the store page and the custom tab; restart re-arms onboarding. */
    @Test
    public void aboutRowsOpenTheirPagesAndRestartTheTutorial() {
        ProfileActivity main = App.startAfterOnboarding();
        main.findViewById(R.id.drawerAbout).performClick();
        AppCompatActivity about = (AppCompatActivity) App.next(main);

        // Feedback sends a chooser that wraps a SENDTO intent with a mailto URI.
        Intent mail = click(about, R.string.feedback);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto", send.getData().getScheme());

        Intent store = click(about, R.string.rate_play_store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velrobex.soundcontrol", store.getDataString());

        Intent privacy = click(about, R.string.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http", privacy.getData().getScheme());
        // This extra is the session key that CustomTabsIntent adds, so its presence shows the page
        // opens in a custom tab.
        assertTrue(privacy.hasExtra("android.support.customtabs.extra.SESSION"));

        // The returned intent is not checked; the effect shows on the next launch, whose first
        // started activity is OnboardingActivity again.
        click(about, R.string.tutorial_restart);
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(App.launch()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The parent of the title text is the clickable row. getNextStartedActivity takes the intent
     * off Robolectric's queue, so each call returns only what its own click started.
     */
    private static Intent click(AppCompatActivity about, int title) {
        ((View) text(about.getWindow().getDecorView(), about.getString(title)).getParent()).performClick();
        App.idle();
        return shadowOf(about).getNextStartedActivity();
    }
}
