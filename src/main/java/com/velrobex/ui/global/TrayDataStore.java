/*
 * Adapts Tray's AppPreferences to the preference library's PreferenceDataStore, so that a
 * preference screen that installs it reads and writes its int, string and boolean values through
 * Tray.
 */
package com.velrobex.ui.global;

import android.content.Context;
import android.support.v7.preference.PreferenceDataStore;

import java.util.Set;

public class TrayDataStore extends PreferenceDataStore {

    /**
     * A single Tray store is opened from the context given to the constructor, and every put and
     * get below goes through it.
     */
    net.grandcentrix.tray.AppPreferences trayStore;

    public TrayDataStore(Context context){
        trayStore = new net.grandcentrix.tray.AppPreferences(context);
    }

    @Override
    public void putInt(String key, int value) {
        trayStore.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        trayStore.put(key, value);
    }

    @Override
    public void putStringSet(String key, Set<String> values) {

    }

    @Override
    public void putBoolean(String key, boolean value) {
        trayStore.put(key, value);
    }

    @Override
    public int getInt(String key, int defValue) {
        // Tray returns defValue when the key has no stored value, so a preference keeps its
        // declared default until it is first changed.
        return trayStore.getInt(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        return trayStore.getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return null;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return trayStore.getBoolean(key, defValue);
    }

}
