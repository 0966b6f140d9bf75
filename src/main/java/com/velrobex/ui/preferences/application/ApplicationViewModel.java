package com.velrobex.ui.preferences.application;

import android.a.c;
import android.arch.lifecycle.r;

import com.velrobex.profile.model.ApplicationItem;

import java.util.ArrayList;

public class ApplicationViewModel extends r {
    private c<ApplicationItem> apps = new c<>();
    private ArrayList<ApplicationItem> selectedApps = new ArrayList<>();

    public c<ApplicationItem> getApps() {
        return apps;
    }

    /**
     * There is no duplicate check; deselectApp removes only the first entry that
     * ApplicationItem.equals matches.
     */
    public void selectApp(ApplicationItem app) {
        app.setSelected(true);
        selectedApps.add(app);
    }

    public void deselectApp(ApplicationItem app) {
        app.setSelected(false);
        selectedApps.remove(app);
    }

    /**
     * Returns the live list, so changes made by callers show up here.
     */
    public ArrayList<ApplicationItem> getSelectedApps() {
        return selectedApps;
    }
}
