/*
 * Shows the profile's app list as a summary that counts the selected apps, and opens
 * ApplicationFragment to edit it. loadProfile and setApps replace the held list and refresh the
 * summary. showFragment swaps the content container for a new ApplicationFragment and puts the
 * swap on the back stack, so back returns to the preferences.
 */
package com.velrobex.ui.preferences.application;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.velrobex.model.Profile;
import com.velrobex.profile.model.ApplicationItem;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;

import java.util.ArrayList;

public class ApplicationPreference extends DialogPreference implements PreferenceHost {

    private ArrayList<ApplicationItem> apps;

    public ApplicationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        apps = new ArrayList<>();
    }

    @Override
    public void updateSummary() {
        Resources res = getContext().getResources();
        int size = apps.size();
        // The count serves as both the plural quantity and the format argument, so 3 picks the
        // plural form for 3 and fills in 3; 0 is replaced below with its own string.
        String summary = res.getQuantityString(R.plurals.applications_summary, size, size);

        if (size == 0) {
            summary = res.getString(R.string.no_applications_summary);
        }

        setSummary(summary);
    }

    @Override
    public void showFragment(FragmentManager fragmentManager, Fragment parent) {
        ApplicationFragment applicationFragment = ApplicationFragment.newInstance();

        FragmentTransaction transaction;
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // Replacing R.id.content with a back stack entry lets onBackPressed restore the previous
        // screen.
        transaction.replace(R.id.content, applicationFragment, "ApplicationFragment");
        transaction.addToBackStack("ApplicationFragment");
        transaction.commit();
    }

    @Override
    public void loadProfile(Profile profile) {
        setApps(profile.getApplications());
    }

    @Override
    public void setAppsVisible(boolean isVisible) {
    }

    /**
     * Keeps the given list itself and recomputes the summary from its size.
     */
    public void setApps(ArrayList<ApplicationItem> selectedApps) {
        this.apps = selectedApps;
        updateSummary();
    }
}
