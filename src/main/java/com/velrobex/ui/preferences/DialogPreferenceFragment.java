package com.velrobex.ui.preferences;

import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v7.preference.DialogPreference;

public abstract class DialogPreferenceFragment extends h {
    private DialogPreference preference;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        String key = "key";

        // Fails early with a clear message, since getPreference() looks the preference up by this
        // argument.
        if (!l().containsKey(key))
            throw new IllegalArgumentException(getClass().getName() + " must add " + key + " as argument.");
    }

    public DialogPreference getPreference() {
        // Looked up once on first use, then cached.
        if (preference == null) {
            String key = l().getString("key");
            preference = (DialogPreference) ((DialogPreference.a_2) n()).a(key);
        }

        return preference;
    }
}
