/*
 * Preference row that summarizes how many contacts the loaded profile holds, opens
 * ContactFragment, and shows a premium badge while locked. loadProfile feeds setContacts, which
 * stores the list and refreshes the summary. setAppsVisible stores the unlocked flag and calls
 * notifyChanged, so the next bind adds or removes the badge.
 */
package com.velrobex.ui.preferences.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrobex.model.Profile;
import com.velrobex.profile.model.Contact;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;
import com.velrobex.ui.views.PremiumBadge;

import java.util.ArrayList;

public class ContactPreference extends DialogPreference implements PreferenceHost {

    private boolean unlocked;
    private ArrayList<Contact> contacts = new ArrayList<>();

    public ContactPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateSummary() {
        Resources res = getContext().getResources();
        int contactCount = contacts.size();
        // The plural form and its format argument both come from the count; zero is replaced by
        // its own string on the next line.
        String summary = res.getQuantityString(R.plurals.contacts_summary, contactCount, contactCount);
        if(contactCount == 0) summary = res.getString(R.string.no_contacts_summary);
        setSummary(summary);
    }

    @Override
    public void showFragment(FragmentManager manager, Fragment fragment) {
        // The passed-in fragment is ignored; a new ContactFragment replaces the content container
        // and is added to the back stack.
        Fragment targetFragment = ContactFragment.newInstance();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.content, targetFragment, "ContactFragment");
        transaction.addToBackStack("ContactFragment");
        transaction.commit();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        ViewGroup vg = (ViewGroup) holder.itemView;
        // Rows can be bound many times, so the badge is added only while locked and no view with
        // R.id.premium is present; once unlocked, any such view is removed.
        if(!unlocked && (vg.findViewById(R.id.premium) == null)) {
            vg.addView(new PremiumBadge(getContext()));
        }
        else if (unlocked) {
            View v = vg.findViewById(R.id.premium);
            if(v != null) vg.removeView(v);
        }
    }

    @Override
    public void loadProfile(Profile profile) {
        setContacts(profile.getContacts());
    }

    public void setContacts(ArrayList<Contact> contacts) {
        // Keeps the given list object itself and recomputes the summary from its current size.
        this.contacts = contacts;
        updateSummary();
    }

    @Override
    public void setAppsVisible(boolean appsVisible) {
        // The appsVisible flag is stored as the unlocked state; notifyChanged rebinds the row so
        // onBindViewHolder updates the badge.
        unlocked = appsVisible;
        notifyChanged();
    }
}
