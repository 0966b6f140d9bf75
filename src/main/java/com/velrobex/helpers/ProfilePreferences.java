/*
 * Maps preference keys to boolean properties of a Profile, so a settings screen can read and write
 * each flag by its key alone. Both methods accept the same eight keys, so a new key must be added
 * to both switches, or the other method will throw for it.
 */
package com.velrobex.helpers;

import com.velrobex.model.Profile;

public class ProfilePreferences {
    /**
     * Example: setProfileFlag("pref_light", p, true) calls p.setLight(true), and
     * getProfileFlag("pref_light", p) then returns p.isLight(). A null key makes the string switch
     * throw NullPointerException.
     */
    public static void setProfileFlag(String key, Profile profile, boolean value) {
        switch (key) {
            case "pref_triggermode":
                profile.setSingleTrigger(value);
                break;
            case "pref_light":
                profile.setLight(value);
                break;
            case "pref_secure_profile":
                profile.setSecure(value);
                break;
            case "pref_time_enabled":
                profile.setTimeEnabled(value);
                break;
            case "pref_time_alarm":
                profile.setEndsWithAlarm(value);
                break;
            case "pref_socket_charging":
                profile.setSocketCharging(value);
                break;
            case "pref_usb_charging":
                profile.setUsbCharging(value);
                break;
            case "pref_car_charging":
                profile.setCarCharging(value);
                break;
            default:
                // An unknown key fails loudly instead of being ignored, so a preference without a
                // mapping shows up at once.
                throw new RuntimeException("Unsupported Type for " + key);
        }
    }

    public static boolean getProfileFlag(String key, Profile profile) {
        boolean value;

        switch (key) {
            case "pref_triggermode":
                value = profile.isSingleTrigger();
                break;
            case "pref_light":
                value = profile.isLight();
                break;
            case "pref_secure_profile":
                value = profile.isSecure();
                break;
            case "pref_time_enabled":
                value = profile.isTimeEnabled();
                break;
            case "pref_time_alarm":
                value = profile.isEndsWithAlarm();
                break;
            case "pref_socket_charging":
                value = profile.isSocketCharging();
                break;
            case "pref_usb_charging":
                value = profile.isUsbCharging();
                break;
            case "pref_car_charging":
                value = profile.isCarCharging();
                break;
            default:
                throw new RuntimeException("Unsupported Type for " + key);
        }

        return value;
    }
}
