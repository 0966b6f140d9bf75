package com.velrobex.ui.profilesettings;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.velrobex.helpers.ActivityAnimator;
import com.velrobex.services.TimeRangeScheduler;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.ProfileActivity;
import com.velrobex.ui.preferences.timerange.TimePickerPreference;
import com.velrobex.ui.preferences.toggle.TogglePreference;
import com.mikepenz.materialdrawer.Drawer;

import java.util.Calendar;

/**
 * Preference screen for the time range of a profile.
 * The end time can be bound to the next alarm clock.
 */
public class TimeRangeToggleFragment
        extends BaseProfilePreferenceFragment
        implements Preference.OnPreferenceClickListener, Drawer.OnDrawerNavigationListener {

    /**
     * Factory method to create an instance of this fragment.
     *
     * @return A new instance of fragment TimeRangeToggleFragment.
     */
    public static TimeRangeToggleFragment newInstance() {
        return new TimeRangeToggleFragment();
    }

    /**
     * Returns the next system alarm clock as a Calendar in the default time zone, or null when
     * none is set.
     */
    private Calendar getNextAlarmTime() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Calendar next = null;
        AlarmManager.AlarmClockInfo alarmInfo = alarmManager.getNextAlarmClock();
        if (alarmInfo != null) {
            long alarmTime = alarmInfo.getTriggerTime();
            next = Calendar.getInstance();
            next.setTimeInMillis(alarmTime);
        }
        return next;
    }

    private TogglePreference toggle;
    private TimePickerPreference timePicker;

    private int savedEndTime;

    @Override
    public void onCreatePreferences(Bundle savedInstance, String rootKey) {
        super.onCreatePreferences(savedInstance, rootKey);
        toggle = (TogglePreference) findPreference("pref_time_alarm");
        timePicker = (TimePickerPreference) findPreference("pref_time_end");
        toggle.setOnPreferenceClickListener(this);
        // timePicker always receives the inverse of the toggle value, here and on every later
        // change.
        timePicker.setEnabled(!toggle.isChecked());
    }

    /**
     * Alarm toggle change. Switching on keeps the current end time in savedEndTime and copies the
     * next alarm's hour and minute. Switching off restores savedEndTime.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean value = ((TogglePreference) preference).isChecked();
        timePicker.setEnabled(!value);
        profile.setEndsWithAlarm(value);
        if (value) {
            // Saved before being overwritten, so switching off brings back the manually set end
            // time.
            savedEndTime = profile.getEndTime();
            Calendar next = getNextAlarmTime();
            // With no alarm set, the end time stays unchanged even though the toggle is on.
            if (next != null) {
                int hour = next.get(Calendar.HOUR_OF_DAY);
                int minute = next.get(Calendar.MINUTE);
                profile.setEndTime(hour, minute);
            }
        }
        else {
            // End times are minutes since midnight: 1290 gives 21:30.
            int hour = savedEndTime / 60;
            int minute = savedEndTime % 60;
            profile.setEndTime(hour, minute);
        }
        timePicker.loadProfile(profile);
        return false;
    }

    @Override
    public void updatePreferences() {
        super.updatePreferences();
        // While bound to the alarm, the end time is recomputed on every update so it follows the
        // alarm clock as it changes.
        if (profile != null && profile.isEndsWithAlarm()) {
            Calendar next = getNextAlarmTime();
            if (next != null) {
                int hour = next.get(Calendar.HOUR_OF_DAY);
                int minute = next.get(Calendar.MINUTE);
                profile.setEndTime(hour, minute);
            }
        }
    }

//region BaseProfilePreferenceFragment

    @Override
    public int getTitleResId() {
        return R.string.time_range;
    }

    @Override
    public int getPreferencesResId() {
        return R.xml.trigger_preference;
    }

//endregion

//region Drawer.OnDrawerNavigationListener

    @Override
    public boolean onNavigationClickListener(View view) {
        // Go back and close this fragment
        getActivity().onBackPressed();
        return true;
    }

//endregion

//region Fragment implementation

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        boolean alarm = profile.isEndsWithAlarm();
        // Switching the alarm off before it was switched on here keeps the end time as it is.
        savedEndTime = profile.getEndTime();

        // Toggle and picker are synced from the profile here, in the same way onPreferenceClick(Preference) keeps
        // them in sync later.
        toggle.setChecked(alarm, false);
        timePicker.setEnabled(!alarm);

        // A null bundle means first creation, so the subtitle is animated in. On recreation it is
        // shown directly.
        if (bundle == null) {
            ActivityAnimator.showSubtitle(getActivity(), getTitleResId());
        }
        else {
            getActivity().findViewById(R.id.subtitleHolder).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.subtitle)).setText(getTitleResId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        ActivityAnimator.showTabsFromRight(getActivity());

        ((ProfileActivity) getActivity()).unlockDrawer();

        // Scheduling is touched on every leave, as the dialogs save the profile and clear its
        // changed flag. An enabled time range is scheduled;
        // otherwise any pending schedule is cancelled.
        if (profile.isTimeEnabled()) {
            TimeRangeScheduler.scheduleProfile(getContext(), profile);
        }
        else {
            TimeRangeScheduler.cancelProfile(getContext(), profile);
        }
    }

    @Override
    public void onResume() {
        // Registers this fragment as navigation listener each time onResume() runs;
        // onNavigationClickListener(View) then goes back.
        super.onResume();
        ((ProfileActivity) getActivity()).lockDrawer(this);
    }

//endregion

}
