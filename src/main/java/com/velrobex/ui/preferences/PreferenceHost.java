package com.velrobex.ui.preferences;

import android.support.v4.app.i;
import android.support.v4.app.n;

/**
 * A preference that shows its own fragment and refreshes its summary.
 */
public interface PreferenceHost extends PreferenceListener {
    void updateSummary();

    void showFragment(n fragmentManager, i fragment);
}
