package com.velrobex.helpers;

import com.velrobex.model.Profile;

/**
 * Interface for passing information about changed profiles.
 */
public interface ProfileListener {
    /**
     * Called when a profile was created.
     * @param created - the new profile
     */
    void onProfileCreated(Profile created);

    /**
     * Called when a profile was deleted.
     * @param deleted - the deleted profile
     */
    void onProfileDeleted(Profile deleted);
}
