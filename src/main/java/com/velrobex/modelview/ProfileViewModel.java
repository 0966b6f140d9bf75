/*
 * Android view model that exposes the active profile and the premium state as LiveData for the
 * screens. It hands storage to ProfileStore and purchases to BillingManager. Changing the active
 * profile first saves the previous one. Nothing else reaches the files until persistChanges. The
 * getAll methods flatten a per-profile list across all profiles in ascending priority order.
 */
package com.velrobex.modelview;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.velrobex.helpers.UpdatableTreeSet;
import com.velrobex.model.Profile;
import com.velrobex.profile.model.Contact;
import com.velrobex.profile.model.LocationTrigger;
import com.velrobex.profile.model.Network;

import java.util.ArrayList;

public class ProfileViewModel extends AndroidViewModel {
    private MutableLiveData<Profile> activeProfile;
    private MutableLiveData<Boolean> premiumState;

    private ProfileStore profileStore;
    private BillingManager billing;

    public ProfileViewModel(Application application) {
        super(application);
        activeProfile = new MutableLiveData<>();
        premiumState = new MutableLiveData<>();
        // BillingManager starts its connection here and later reports through setPremium; the
        // false set below is only the starting value.
        billing = new BillingManager(this);
        profileStore = new ProfileStore(application);

        Profile selected = null;

        // The store's constructor has already loaded the files, so these calls return the same
        // set; the profile with the lowest priority becomes active, or null when there are none.
        if(profileStore.loadProfiles().size() != 0)
            selected = profileStore.loadProfiles().first();

        setPremium(false);
        setActiveProfile(selected);
    }

    public void purchasePremium(Activity activity) {
        billing.launchPurchaseFlow(activity);
    }

    public void setActiveProfile(final Profile profile) {
        // On the first call the previous value is null; saveProfile writes the previous profile
        // only when it is flagged as changed.
        Profile previous = getActiveProfile().getValue();

        if(previous != null)
            profileStore.saveProfile(previous);

        // setValue is the main-thread LiveData setter, so this method must be called on the main
        // thread.
        activeProfile.setValue(profile);
    }

    /**
     * Package-private; in the code here it is called by the constructor and BillingManager.
     */
    void setPremium(boolean premium) {
        premiumState.setValue(premium);
    }

    public void addProfile(Profile profile) {
        // The store gives the profile the next priority before it becomes active.
        profileStore.addProfile(profile);
        setActiveProfile(profile);
    }

    public LiveData<Profile> getActiveProfile() {
        return activeProfile;
    }

    public void removeProfile(Profile profile) {
        // The active profile is not changed here, even when it is the one removed.
        profileStore.removeProfile(profile);
    }

    /**
     * The store's set, read from the profile files once, with the changes not yet persisted.
     */
    public UpdatableTreeSet<Profile> getProfiles() {
        return profileStore.getProfiles();
    }

    public void restoreProfile(Profile profile) {
        profileStore.restoreProfile(profile);
        setActiveProfile(profile);
    }

    public ArrayList<Network> getAllEvents() {
        ArrayList<Network> events = new ArrayList<>();

        // Iteration follows the set's priority order; entries shared between profiles are not
        // deduplicated.
        for(Profile profile : getProfiles()) {
            events.addAll(profile.getNetworks());
        }
        
        return events;
    }

    public ArrayList<Contact> getAllTriggers() {
        ArrayList<Contact> triggers = new ArrayList<>();

        for(Profile profile : getProfiles()) {
            triggers.addAll(profile.getContacts());
        }

        return triggers;
    }

    public ArrayList<LocationTrigger> getAllActions() {
        ArrayList<LocationTrigger> locations = new ArrayList<>();

        for(Profile profile : getProfiles()) {
            locations.addAll(profile.getLocations());
        }

        return locations;
    }

    public MutableLiveData<Boolean> getPremiumState() {
        return premiumState;
    }

    public void persistChanges() {
        // Deletes the files of removed profiles and writes every profile that is flagged as
        // changed.
        profileStore.persistChanges();
    }
}
