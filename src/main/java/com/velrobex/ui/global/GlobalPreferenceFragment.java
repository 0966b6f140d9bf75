/*
 * Shows the app-wide settings screen from the global_preference XML, with every preference value
 * read and written through a TrayDataStore instead of the default shared preferences. When a
 * preference asks for a dialog, PreferenceHost preferences open their own fragment, and all others
 * fall back to the library dialog.
 */
package com.velrobex.ui.global;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;

public class GlobalPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Store the values with Tray and load the global_preference.xml file
        getPreferenceManager().setPreferenceDataStore(new TrayDataStore(getContext()));
        setPreferencesFromResource(R.xml.global_preference, rootKey);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // custom preferences show their own fragment
        if (!(preference instanceof PreferenceHost)) {
            super.onDisplayPreferenceDialog(preference);
        }
        else {
            // This is the manager this fragment is attached to, unlike the profile screens, which
            // pass the activity's support fragment manager.
            FragmentManager fragmentManager = getFragmentManager();
            ((PreferenceHost) preference).showFragment(fragmentManager, this);
        }
    }

}
