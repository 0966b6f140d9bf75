package com.velrobex.ui.preferences.trigger;

import android.content.Context;
import android.support.v7.preference.DropDownPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.velrobex.model.Profile;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceListener;

/**
 * A drop-down that chooses whether a profile runs on one trigger ("one") or needs all triggers
 * ("all"). loadProfile selects the entry from the profile. Each user change goes through
 * onPreferenceChange to setOneTrigger, which writes the flag into the profile and updates the
 * summary.
 */
public class TriggerPreference extends DropDownPreference implements Preference.OnPreferenceChangeListener, PreferenceListener
{
    private Profile profile;
    private boolean oneTrigger;

    public TriggerPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void loadProfile(final Profile profile)
    {
        this.profile = profile;
        final boolean oneTrigger = profile.isSingleTrigger();
        // Also writes the same value back into the profile, so profile must already be assigned,
        // as it is just above.
        setOneTrigger(oneTrigger);
        if(oneTrigger) {
            setValue("one");
        } else {
            setValue("all");
        }
        // Registered last, after profile is set, because setOneTrigger dereferences profile.
        setOnPreferenceChangeListener(this);
    }

    @Override
    public void setAppsVisible(boolean visible)
    { /* NOP */ }

    public void setOneTrigger(boolean oneTrigger)
    {
        this.oneTrigger = oneTrigger;
        profile.setSingleTrigger(oneTrigger);
        if (oneTrigger) {
            setSummary(R.string.exec_rule_one_trigger);
        } else {
            setSummary(R.string.exec_rule_all_trigger);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Any value other than "one" counts as all triggers; returning true lets the drop-down
        // keep the new value.
        setOneTrigger(newValue.equals("one"));
        return true;
    }
}
