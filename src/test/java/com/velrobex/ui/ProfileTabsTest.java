/*
 * Robolectric tests that drive the profile screen's volume, ring mode and trigger rows as a user
 * would. Each test checks up to three places: the row summary, the active profile held by
 * ProfileViewModel, and the profile that ProfileStore loads after the activity stops. Rows and
 * dialogs are found through Screen by their visible text and fragment tags. App.idle runs pending
 * main-thread work after each click so that summaries and stored values are current before they
 * are read.
 */
package com.velrobex.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Checkable;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.App;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileStore;
import com.velrobex.modelview.ProfileViewModel;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.velrobex.ui.Screen.row;
import static com.velrobex.ui.Screen.summary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The 2000dp-tall qualifier gives a long screen, so lower preference rows exist as views when
 * Screen.row searches the view tree by their text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileTabsTest {
    /**
     * Trigger-tab check boxes that one click each turns on; the test later asserts every one is
     * set, both in the store and after a new start.
     */
    private static final int[] TOGGLES = {R.string.socket_charging, R.string.usb_charging,
            R.string.car_charging, R.string.light, R.string.secure_profile};

    /**
     * Profile dialogs are shown by fragments nested inside the fragment tagged "ProfileFragment",
     * so their tags are looked up in its child manager, not the activity's.
     */
    private static FragmentManager tabs(ProfileActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("ProfileFragment").getChildFragmentManager();
    }

    /**
     * Stopping the activity makes it write its profiles, so loading right after reads back what
     * the user's changes left on the device; the tests check the first loaded profile.
     */
    private static Profile stored(ProfileActivity main) {
        Screen.stop(main);
        return new ProfileStore(main).loadProfiles().first();
    }

    /** Each volume row's slider starts at two thirds of the stream's maximum; OK stores, reset clears. */
    @Test
    public void volumeRowsStoreTheSliderAndResetClears() {
        ProfileActivity main = App.startAfterOnboarding();
        int[] titles = {R.string.ringerVolume, R.string.mediaVolume, R.string.alarmVolume};
        int[] maxima = {7, 15, 7};
        // Progress is set to i + 2, so the ring, media and alarm sliders end at 2, 3 and 4, and
        // the media summary reads "3 of 15".
        for (int i = 0; i < titles.length; i++) {
            row(main, titles[i]).performClick();
            MaterialDialog dialog = (MaterialDialog) Screen.dialog(tabs(main), "VolumeDialog");
            SeekBar slider = dialog.getCustomView().findViewById(R.id.slider);
            assertEquals(maxima[i], slider.getMax());
            // Integer division gives the default: 7 * 2 / 3 = 4 and 15 * 2 / 3 = 10.
            assertEquals(maxima[i] * 2 / 3, slider.getProgress());
            slider.setProgress(i + 2);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            App.idle();
            assertEquals((i + 2) + " of " + maxima[i], summary(main, titles[i]));
        }
        row(main, R.string.mediaVolume).performClick();
        MaterialDialog media = (MaterialDialog) Screen.dialog(tabs(main), "VolumeDialog");
        // Reopening shows the chosen 3, not the default 10, so the dialog starts from the
        // profile's value.
        assertEquals(3, ((SeekBar) media.getCustomView().findViewById(R.id.slider)).getProgress());
        // The neutral button resets the stream: the store then reads -1 for media, while ring and
        // alarm keep 2 and 4.
        media.getActionButton(DialogAction.NEUTRAL).performClick();
        App.idle();
        assertEquals(main.getString(R.string.not_changed), summary(main, R.string.mediaVolume));

        Profile profile = stored(main);
        assertEquals(2, profile.getRingVolume());
        assertEquals(-1, profile.getMediaVolume());
        assertEquals(4, profile.getAlarmVolume());
    }

    /** A chosen mode stores its interruption filter and is checked when the dialog opens again; reset clears. */
    @Test
    public void ringModeIsStoredAndReset() {
        ProfileActivity main = App.startAfterOnboarding();
        row(main, R.string.ringtoneMode).performClick();
        AlertDialog dialog = (AlertDialog) Screen.dialog(tabs(main), "RingmodeDialog");
        // Item position 2 is the alarms-only mode, and it is stored as 4, the value of
        // NotificationManager.INTERRUPTION_FILTER_ALARMS.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("Alarms only", summary(main, R.string.ringtoneMode));
        assertEquals(4, ViewModelProviders.of(main).get(ProfileViewModel.class).getActiveProfile().getValue().getRingMode());

        row(main, R.string.ringtoneMode).performClick();
        dialog = (AlertDialog) Screen.dialog(tabs(main), "RingmodeDialog");
        // The dialog opens with the stored mode's position already checked.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        App.idle();
        assertEquals(main.getString(R.string.not_changed), summary(main, R.string.ringtoneMode));
        // After the neutral reset, the stored mode is -1, the same unset value a reset volume has.
        assertEquals(-1, stored(main).getRingMode());
    }

    /** Trigger mode and toggles change the profile, and a new start shows the stored state. */
    @Test
    public void triggerModeAndTogglesChangeTheProfile() {
        ProfileActivity main = App.startAfterOnboarding();
        showTriggers(main);
        // The row click alone picks no mode; the spinner inside the row is set to position 1,
        // which the store shows as not single-trigger.
        row(main, R.string.trigger_mode).performClick();
        ((Spinner) row(main, R.string.trigger_mode).findViewById(R.id.spinner)).setSelection(1);
        App.idle();
        for (int title : TOGGLES) {
            row(main, title).performClick();
        }
        App.idle();
        Profile profile = stored(main);
        assertFalse(profile.isSingleTrigger());
        assertTrue(profile.isSocketCharging() && profile.isUsbCharging() && profile.isCarCharging()
                && profile.isLight() && profile.isSecure());

        // A new ProfileActivity started after the stop shows the all-trigger summary and checked
        // boxes, so what it displays matches what was written.
        ProfileActivity again = (ProfileActivity) App.launch();
        showTriggers(again);
        assertEquals(again.getString(R.string.exec_rule_all_trigger), summary(again, R.string.trigger_mode));
        for (int title : TOGGLES) {
            assertTrue(((Checkable) row(again, title).findViewById(android.R.id.checkbox)).isChecked());
        }
    }

    /**
     * The tab title is a TextView inside the tab view; clicking its parent selects the tab, and
     * idling lets the tab's fragment appear.
     */
    private static void showTriggers(ProfileActivity main) {
        ((View) Screen.text(main.findViewById(R.id.tabLayout), main.getString(R.string.titleTrigger)).getParent())
                .performClick();
        App.idle();
    }
}
