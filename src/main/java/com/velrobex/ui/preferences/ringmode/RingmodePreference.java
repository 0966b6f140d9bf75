/*
 * Holds a ring mode integer, where -1 means unset, and shows it as the summary. setMode is the
 * single write path: it saves the value to SharedPreferences when the preference persists, or into
 * the loaded Profile otherwise, then refreshes the summary. Initial values come from storage or
 * the XML default through onSetInitialValue, or from a Profile through loadProfile. showFragment
 * opens RingmodeDialog, which calls setMode back.
 */
package com.velrobex.ui.preferences.ringmode;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.velrobex.model.Profile;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;

public class RingmodePreference extends DialogPreference implements PreferenceHost
{
    private Profile profile;
    private int mode; // Ring mode
    private String defaultSummary;

    public RingmodePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceSummary);
        defaultSummary = a.getString(R.styleable.PreferenceSummary_defaultSummary);
        a.recycle();
    }

    /**
     * Finds the label whose parsed value in R.array.ringtoneModeValues equals the current mode,
     * matched by position; when no value matches it falls back to the disabled-mode text.
     */
    private String summaryForMode()
    {
        Resources res = getContext().getResources();
        String[] ringtoneModes = res.getStringArray(R.array.ringtoneModes);
        String[] ringtoneModeValues = res.getStringArray(R.array.ringtoneModeValues);
        for (int i = 0; i < ringtoneModeValues.length; i++) {
            int mode = Integer.parseInt(ringtoneModeValues[i]);
            if (mode == getMode()) {
                return ringtoneModes[i];
            }
        }
        return res.getString(R.string.ringtoneModeDisabledSummary);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // The XML default is read as an integer, giving -1 when the attribute has no value.
        return a.getInteger(index, -1);
    }

    @Override
    public void updateSummary()
    {
        // -1 shows the XML defaultSummary rather than the disabled text that summaryForMode would
        // return.
        if (this.mode == -1) {
            setSummary(defaultSummary);
        } else {
            setSummary(summaryForMode());
        }
    }

    @Override
    public void showFragment(FragmentManager fm, Fragment f)
    {
        // The dialog is shown on the manager of fragment f and targets f, not on the fm argument;
        // the key travels in the "key" argument.
        FragmentManager parentFragmentManager = f.getFragmentManager();
        RingmodeDialog dlg = RingmodeDialog.newInstance(getKey());
        dlg.setTargetFragment(f, 0);
        dlg.show(parentFragmentManager, "RingmodeDialog");
    }

    @Override
    public void setAppsVisible(boolean visible)
    {
        /* NOP */
    }

    @Override
    public void loadProfile(Profile profile)
    {
        this.profile = profile;
        setMode(profile.getRingMode());
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
         /* Load persisted value or default value */
        if (restoreValue) {
            // Restoring assigns the stored value directly instead of calling setMode, so nothing
            // is written back and the profile is not touched.
            mode = getPersistedInt(-1);
        } else {
            mode = (Integer) defaultValue;
            setMode(mode);
        }
        updateSummary();
    }

    /**
     * When shouldPersist() is false, loadProfile must have run first, or profile is null here.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        if (shouldPersist()) {
            persistInt(mode);
        } else {
            profile.setRingMode(mode);
        }
        updateSummary();
    }

    public int getMode()
    {
        return mode;
    }
}
