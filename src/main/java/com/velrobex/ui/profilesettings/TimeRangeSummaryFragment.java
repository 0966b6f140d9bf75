/*
 * Builds the summary text of the time-range preference on a profile tab. Each time the base class
 * refreshes the preferences for the active profile, the start and end minutes are split into hours
 * and minutes. When the profile ends with the alarm clock and its time range is on, the end time
 * is taken from the system's next alarm instead.
 */
package com.velrobex.ui.profilesettings;

import android.app.AlarmManager;
import android.content.Context;

import com.velrobex.soundcontrol.R;

import java.util.Calendar;

/**
 * Preference screen showing a summary of the profile's time range.
 */
public class TimeRangeSummaryFragment
        extends BaseProfilePreferenceFragment{

    /**
     * Factory method to create an instance of this fragment.
     *
     * @return A new instance of fragment TimeRangeSummaryFragment.
     */
    public static TimeRangeSummaryFragment newInstance() {
        return new TimeRangeSummaryFragment();
    }

    /**
     * Returns the trigger time of the next alarm clock as a Calendar in the local time zone, or
     * null when no alarm clock is set.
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

//region BaseProfilePreferenceFragment

    @Override
    public void updatePreferences() {
        super.updatePreferences();
        if (profile != null) {

            // Times are stored as minutes since midnight, so 570 gives hour 9 and minute 30.
            int hour = profile.getStartTime() / 60;
            int minute = profile.getStartTime() % 60;
            int endHour = profile.getEndTime() / 60;
            int endMinute = profile.getEndTime() % 60;

            String summary;

            // A disabled time range always shows timeDisabled, because the alarm branch also
            // requires the time range to be enabled.
            if (profile.isEndsWithAlarm() && profile.isTimeEnabled()) {
                Calendar next = getNextAlarmTime();
                if (next == null) {
                    summary = getString(R.string.no_next_alarm);
                }
                else {
                    endHour = next.get(Calendar.HOUR_OF_DAY);
                    endMinute = next.get(Calendar.MINUTE);
                    summary = getString(R.string.timeRangeSummary,
                            hour, minute, endHour, endMinute);
                }
            }
            else if (!profile.isTimeEnabled()) {
                summary = getString(R.string.timeDisabled);
            }
            else {
                summary = getString(R.string.timeRangeSummary, hour, minute, endHour, endMinute);
            }
            // The key must exist in trigger_preference, because findPreference returns null when
            // no preference has that key.
            findPreference("pref_time_range").setSummary(summary);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.titleTrigger;
    }

    @Override
    public int getPreferencesResId() {
        return R.xml.trigger_preference;
    }

//endregion

}
