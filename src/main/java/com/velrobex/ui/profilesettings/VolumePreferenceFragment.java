package com.velrobex.ui.profilesettings;

import com.velrobex.soundcontrol.R;

/**
 * Volume tab. Only the XML and title resources differ; loading the profile is left to the base
 * class.
 */
public class VolumePreferenceFragment extends BaseProfilePreferenceFragment {

    /**
     * Factory method to create an instance of this fragment
     *
     * @return A new instance of fragment VolumePreferenceFragment.
     */
    public static VolumePreferenceFragment newInstance() {
        return new VolumePreferenceFragment();
    }

//region BaseProfilePreferenceFragment

    @Override
    public int getTitleResId() {
        return R.string.titleOptions;
    }

    @Override
    public int getPreferencesResId() {
        return R.xml.volume_preferences;
    }

//endregion

}
