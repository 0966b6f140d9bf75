/*
 * Shows how many networks a profile has selected as a preference summary and opens NetworkFragment
 * when chosen. loadProfile() passes the profile's networks to setNetworks(), which refreshes the
 * summary. setAppsVisible() stores the locked flag and calls notifyChanged(), and the next bind
 * adds or removes the premium badge.
 */
package com.velrobex.ui.preferences.network;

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
import com.velrobex.profile.model.Network;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;
import com.velrobex.ui.views.PremiumBadge;

import java.util.ArrayList;

public class NetworkPreference extends DialogPreference implements PreferenceHost {

    /**
     * setNetworks() replaces this reference rather than copying the list; only its size is read.
     */
    private ArrayList<Network> networks;
    /**
     * While false, a bound row carries a PremiumBadge.
     */
    private boolean locked;

    public NetworkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        networks = new ArrayList<>();
    }

    @Override
    public void updateSummary() {
        Resources resources = getContext().getResources();
        int size = networks.size();
        // The size is both the plural quantity and the format argument, so 2 networks select the
        // plural form and print 2. A size of 0 uses the separate empty string below.
        String summary = resources.getQuantityString(R.plurals.network_summary, size, size);
        if (size == 0)
            summary = resources.getString(R.string.no_network_summary);
        setSummary(summary);
    }

    @Override
    public void showFragment(FragmentManager fragmentManager, Fragment parentFragment) {
        NetworkFragment fragment = NetworkFragment.newInstance();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // Pressing back pops this entry, which removes NetworkFragment and runs its onPause(),
        // saving the selection.
        ft.replace(R.id.content, fragment, "NetworkFragment");
        ft.addToBackStack("NetworkFragment");
        ft.commit();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        ViewGroup holder =  (ViewGroup) view.itemView;
        // Rebinds happen after notifyChanged(). The badge is added only when the row has no
        // R.id.premium view yet, which keeps one badge per row.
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
        setNetworks(profile.getNetworks());
    }

    /* ------------------------------- Setters & Getters ------------------------------- */

    public void setNetworks(ArrayList<Network> networks) {
        this.networks = networks;
        updateSummary();
    }

    @Override
    public void setAppsVisible(boolean visible) {
        locked = visible;
        notifyChanged();
    }
}
