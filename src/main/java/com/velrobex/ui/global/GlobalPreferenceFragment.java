package com.velrobex.ui.global;

import android.os.Bundle;
import android.support.v4.app.n;
import android.support.v7.preference.Preference;
import android.support.v7.preference.g;

import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;

/**
 * Global settings screen whose values are kept through TrayDataStore rather than per profile.
 */
public class GlobalPreferenceFragment extends g {

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        // Store the values with Tray and load the global_preference.xml file
        f().a(new TrayDataStore(o()));
        // Order matters: the data store is set first, so the preferences created from the XML pick
        // it up.
        a(R.xml.global_preference, rootKey);
    }

    @Override
    public void c(Preference preference) {
        // custom preferences show their own fragment
        if (!(preference instanceof PreferenceHost)) {
            super.c(preference);
        }
        else {
            n fragmentManager = s();
            ((PreferenceHost) preference).showFragment(fragmentManager, this);
        }
    }

}
