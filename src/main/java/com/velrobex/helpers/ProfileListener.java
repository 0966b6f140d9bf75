package com.velrobex.helpers;

import com.velrobex.model.Profile;

/**
 * Interface for passing information about changed profiles.
 */
public interface ProfileListener {
    /**
     * Called when a profile was enabled.
     * @param activated - the activated profile
     */
    void onProfileActivated(Profile activated);

    /**
     * Called when a profile was deactivated.
     * @param active - the deactivated profile
     */
    void onProfileDeactivated(Profile active);
}
