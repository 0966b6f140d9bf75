/*
 * Keeps the fragment's working copy of triggers, plus the request ids whose geofences onPause()
 * must remove.
 */
package com.velrobex.ui.preferences.location;

import android.databinding.ObservableArrayList;
import android.arch.lifecycle.ViewModel;

import com.velrobex.profile.model.LocationTrigger;

import java.util.ArrayList;

/**
 * Holds the locations being edited and the ids of the removed ones.
 */
public class LocationViewModel extends ViewModel {

    private ObservableArrayList<LocationTrigger> locations;

    private ArrayList<String> removedIds;

    public LocationViewModel() {
        locations = new ObservableArrayList<>();
        removedIds = new ArrayList<>();
    }

    public ObservableArrayList<LocationTrigger> getLocations() {
        return locations;
    }

    public void addLocation(LocationTrigger locationTrigger) {
        locations.add(locationTrigger);
    }

    /**
     * Removes the first equal trigger and records its id; removing the same trigger twice records
     * the id twice.
     */
    public void removeLocation(LocationTrigger locationTrigger) {
        locations.remove(locationTrigger);
        removedIds.add(locationTrigger.getRequestId());
    }

    public ArrayList<String> getRemovedIds() {
        return removedIds;
    }

    /**
     * Drops one occurrence of the id and appends the trigger, so the trigger lands at the end of
     * the list.
     */
    public void restoreLocation(LocationTrigger locationTrigger) {
        removedIds.remove(locationTrigger.getRequestId());
        locations.add(locationTrigger);
    }
}
