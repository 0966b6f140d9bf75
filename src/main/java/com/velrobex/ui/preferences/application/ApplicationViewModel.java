/*
 * Holds the app picker's state: apps is the observable list the adapter shows, and selectedApps
 * holds the chosen items, which survive reloads of apps.
 */
package com.velrobex.ui.preferences.application;

import android.databinding.ObservableArrayList;
import android.arch.lifecycle.ViewModel;

import com.velrobex.profile.model.ApplicationItem;

import java.util.ArrayList;

public class ApplicationViewModel extends ViewModel {
    private ObservableArrayList<ApplicationItem> apps = new ObservableArrayList<>();
    private ArrayList<ApplicationItem> selectedApps = new ArrayList<>();

    public ObservableArrayList<ApplicationItem> getApps() {
        return apps;
    }

    /**
     * add() does not check for duplicates, so selecting an item twice stores it twice; remove()
     * drops only the first equal entry.
     */
    public void selectApp(ApplicationItem app) {
        app.setSelected(true);
        selectedApps.add(app);
    }

    public void deselectApp(ApplicationItem app) {
        app.setSelected(false);
        selectedApps.remove(app);
    }

    public ArrayList<ApplicationItem> getSelectedApps() {
        return selectedApps;
    }
}
