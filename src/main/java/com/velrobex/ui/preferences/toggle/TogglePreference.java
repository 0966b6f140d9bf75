package com.velrobex.ui.preferences.toggle;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.velrobex.helpers.ProfilePreferences;
import com.velrobex.model.Profile;
import com.velrobex.ui.preferences.PreferenceListener;

/**
 * A checkbox whose state is a per-profile flag named by the preference key, read and written
 * through ProfilePreferences. Loading a profile sets the box without saving, and a user tap flips
 * the box and saves it.
 */
public class TogglePreference extends CheckBoxPreference implements PreferenceListener
{

    private boolean checked;
    private Profile profile;

    public TogglePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void loadProfile(final Profile profile)
    {
        this.profile = profile;
        // save is false, so loading only mirrors the stored flag and writes nothing back.
        setChecked(ProfilePreferences.getProfileFlag(getKey(), profile), false);
    }

    public void setChecked(boolean checked, boolean save)
    {
        // Updates both the field and the CheckBoxPreference state; save decides whether the flag
        // is also written for the current profile.
        this.checked = checked;
        setChecked(this.checked);
        if(save) {
            ProfilePreferences.setProfileFlag(getKey(), profile, checked);
        }
    }

    public void setCheckedAndSave(boolean checked)
    {
        setChecked(checked, true);
    }

    @Override
    public void setAppsVisible(boolean visible)
    { /* NOP */ }

    /**
     * Stores the inverse of isChecked() through setCheckedAndSave, which, unlike loadProfile, persists the
     * flag.
     */
    @Override
    protected void onClick()
    {
        setCheckedAndSave(!isChecked());
    }
}
