package com.velrobex.ui.preferences.timerange;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.velrobex.model.Profile;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;

import java.text.DateFormatSymbols;

/**
 * Shows the profile's selected weekdays as a comma-separated summary and opens DayPickerDialog to
 * edit them. The dialog changes the profile through the view model rather than through this
 * preference, so selectedDays and the summary here change only when loadProfile is called.
 */
public class DayPickerPreference extends DialogPreference implements PreferenceHost
{
    private Profile profile;
    private boolean[] selectedDays = {true, true, true, true, true, true, true};
    private String defaultSummary;

    public DayPickerPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceSummary);
        defaultSummary = a.getString(R.styleable.PreferenceSummary_defaultSummary);
        a.recycle();
    }

    @Override
    public void updateSummary()
    {
        StringBuilder builder = new StringBuilder();
        // getShortWeekdays is indexed by Calendar day constants, 1 for Sunday through 7 for
        // Saturday, with index 0 unused; hence the loop starts at 1 and reads selectedDays[i-1].
        String[] dayNames = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 1; i <= selectedDays.length; i ++) {
            if (selectedDays[i-1]) {
                builder.append(dayNames[i]).append(", ");
            }
        }
        if(builder.length() != 0) {
            // Drops the trailing ", ": flags set only at positions 0 and 2 give "Sun, Tue" in
            // English, and no selected day gives defaultSummary.
            setSummary(builder.substring(0, builder.length() - 2));
        } else {
            setSummary(defaultSummary);
        }
    }

    @Override
    public void showFragment(FragmentManager fm, Fragment f)
    {
        DayPickerDialog.newInstance().show(fm, "DayPickerDialog");
    }

    @Override
    public void setAppsVisible(boolean visible)
    { }

    @Override
    public void loadProfile(Profile profile)
    {
        this.selectedDays = profile.getDays();
        this.profile = profile;
        updateSummary();
    }
}
