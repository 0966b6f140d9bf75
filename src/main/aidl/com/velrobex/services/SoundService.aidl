package com.velrobex.services;

import com.velrobex.model.ContextRule;
import com.velrobex.model.Profile;
import com.velrobex.services.ServiceChangedListener;

/**
 * Binder interface of NotificationService for the user interface.
 */
interface SoundService {
    void enable();
    void disable();
    boolean isEnabled();
    void addProfile(in Profile profile);
    void removeProfile(in Profile profile);
    void updateProfile(in Profile profile);
    void registerListener(ServiceChangedListener listener);
    void unregisterListener(ServiceChangedListener listener);
    ContextRule getCurrentDeviceStatus();
    Profile getCurrentProfile();
}
