package com.velrobex.services;

import com.velrobex.model.Profile;

/**
 * Callbacks of NotificationService to its bound clients.
 */
interface ServiceChangedListener {
    void onStateChanged(boolean enabled);
    void onProfileChanged(in Profile profile);
}
