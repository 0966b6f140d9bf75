/*
 * Base dialog for one preference: onCreate throws IllegalArgumentException unless a "key" argument
 * is present, and getPreference looks that key up on the target fragment, which must implement
 * DialogPreference.TargetFragment.
 */
package com.velrobex.ui.preferences;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.DialogPreference;

public abstract class DialogPreferenceFragment extends DialogFragment {
    private DialogPreference preference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = "key";

        if (!getArguments().containsKey(key))
            throw new IllegalArgumentException(getClass().getName() + " must add " + key + " as argument.");
    }

    public DialogPreference getPreference() {
        // The lookup result is cached, but a null result is looked up again on the next call.
        if (preference == null) {
            String key = getArguments().getString("key");
            preference = (DialogPreference) ((DialogPreference.TargetFragment) getTargetFragment()).findPreference(key);
        }

        return preference;
    }
}
