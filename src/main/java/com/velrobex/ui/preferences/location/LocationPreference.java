/*
 * Shows how many location triggers a profile has as a preference summary and opens
 * LocationFragment when chosen. loadProfile() feeds the profile's list through setLocations(),
 * which refreshes the summary. setAppsVisible() stores the locked flag and forces a rebind, where
 * the premium badge is added or removed.
 */
package com.velrobex.ui.preferences.location;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrobex.model.Profile;
import com.velrobex.profile.model.LocationTrigger;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;
import com.velrobex.ui.views.PremiumBadge;

import java.util.ArrayList;

public class LocationPreference extends DialogPreference implements PreferenceHost {

    /**
     * setLocations() replaces this reference rather than copying the list; only its size is read.
     */
    private ArrayList<LocationTrigger> locations;
    /**
     * Set by setAppsVisible(). While it is false, the bound row carries a PremiumBadge.
     */
    private boolean locked;


    public LocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        locations = new ArrayList<>();
    }

    @Override
    public void updateSummary() {
        Resources resources = getContext().getResources();
        int size = locations.size();
        // The size serves as both the plural quantity and the format argument, so 3 triggers pick
        // the plural form and show 3. A size of 0 is overridden below by a dedicated string.
        String summary = resources.getQuantityString(R.plurals.locations_summary, size, size);
        if (size == 0)
            summary = resources.getString(R.string.no_locations_summary);
        setSummary(summary);
    }

    @Override
    public void showFragment(FragmentManager fragmentManager, Fragment parentFragment) {
        LocationFragment fragment = LocationFragment.newInstance();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // Replaces whatever is in R.id.content and records a back-stack entry. Pressing back pops
        // to the previous screen, which also runs LocationFragment.onPause() and saves the edits.
        ft.replace(R.id.content, fragment, "LocationFragment");
        ft.addToBackStack("LocationFragment");
        ft.commit();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        ViewGroup holder =  (ViewGroup) view.itemView;
        // Rows are rebound after notifyChanged(). A badge is added only when no R.id.premium view
        // is present yet, which keeps one badge per row.
        if (!locked && holder.findViewById(R.id.premium) == null) {
            PremiumBadge premiumBadge = new PremiumBadge(getContext());
            holder.addView(premiumBadge);
        } else if (locked) {
            View view2 = holder.findViewById(R.id.premium);
            if (view2 != null) {
                holder.removeView(view2);
            }
        }
    }

    @Override
    public void loadProfile(Profile profile) {
        setLocations(profile.getLocations());
    }

    /* ------------------------------- Setters & Getters ------------------------------- */

    public void setLocations(ArrayList<LocationTrigger> locations) {
        this.locations = locations;
        updateSummary();
    }

    @Override
    public void setAppsVisible(boolean visible) {
        // notifyChanged() triggers the rebind that applies the new flag in onBindViewHolder().
        locked = visible;
        notifyChanged();
    }
}
