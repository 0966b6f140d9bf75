package com.velrobex.ui.preferences.timerange;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.velrobex.model.Profile;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;

/**
 * Shows a start or end time as summary text, chosen by the key "pref_time_start" or
 * "pref_time_end". loadProfile copies the matching profile time in through setTime, which
 * refreshes the summary. showFragment opens TimePickerDialogFragment, which edits the profile
 * through the view model rather than through this preference.
 */
public class TimePickerPreference extends DialogPreference implements PreferenceHost
{
    /**
     * Minutes since midnight, e.g. 8:30 is 510; getHour and getMinute split it back with / 60 and
     * % 60.
     */
    private int minutesOfDay;

    public TimePickerPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void updateSummary()
    {
        String summary = "";
        Resources res = getContext().getResources();
        int hour = getHour();
        int minute = getMinute();

        // Any other key leaves the summary empty.
        switch (getKey()) {
        case "pref_time_start":
            summary = res.getString(R.string.startTimeSummary, hour, minute);
            break;
        case "pref_time_end":
            summary = res.getString(R.string.endTimeSummary, hour, minute);
            break;
        }
        setSummary(summary);
    }

    public void setTime(int hour, int minute)
    {
        this.minutesOfDay = (hour * 60) + minute;
        updateSummary();
    }

    public int getHour()
    {
        return this.minutesOfDay / 60;
    }

    public int getMinute()
    {
        return this.minutesOfDay % 60;
    }

    @Override
    public void showFragment(FragmentManager fm, Fragment f)
    {
        // Type 1 for the start key and 2 for anything else, matching the codes
        // TimePickerDialogFragment reads.
        int type = getKey().equals("pref_time_start") ? 1 : 2;
        TimePickerDialogFragment.newInstance(type).show(fm, "TimePickerDailog");
    }

    @Override
    public void setAppsVisible(boolean visible)
    {}

    @Override
    public void loadProfile(Profile profile)
    {
        // An unrecognised key keeps 0, which sets the time to 0:00.
        int minuteOfDay = 0;
        switch (getKey()) {
        case "pref_time_start":
            minuteOfDay = profile.getStartTime();
            break;
        case "pref_time_end":
            minuteOfDay = profile.getEndTime();
            break;
        }
        setTime(minuteOfDay / 60, minuteOfDay % 60);
    }
}
