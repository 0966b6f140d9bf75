/*
 * Contract for taking a profile to display and toggling app visibility.
 */
package com.velrobex.ui.preferences;

import com.velrobex.model.Profile;

public interface PreferenceListener {
    void loadProfile(Profile profile);

    void setAppsVisible(boolean isVisible);
}
