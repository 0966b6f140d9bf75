/*
 * Contract for a preference that refreshes its summary and opens its editing screen through a
 * given manager.
 */
package com.velrobex.ui.preferences;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public interface PreferenceHost extends PreferenceListener {
    void updateSummary();

    void showFragment(FragmentManager fragmentManager, Fragment fragment);
}
