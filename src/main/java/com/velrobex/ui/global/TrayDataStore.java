package com.velrobex.ui.global;

import android.content.Context;
import android.support.v7.preference.e;

import java.util.Set;

/**
 * Routes int, String and boolean preference values to one Tray store built from the given context.
 * Each write and read uses the preference key unchanged.
 */
public class TrayDataStore extends e {

    net.grandcentrix.tray.a_2 trayStore;

    public TrayDataStore(Context context){
        trayStore = new net.grandcentrix.tray.a_2(context);
    }

    @Override
    public void a(String key, int value) {
        trayStore.b(key, value);
    }

    @Override
    public void a(String key, String value) {
        trayStore.b(key, value);
    }

    @Override
    public void a(String key, Set<String> values) {

    }

    @Override
    public void a(String key, boolean value) {
        trayStore.b(key, value);
    }

    @Override
    public int b(String key, int defValue) {
        return trayStore.a(key, defValue);
    }

    @Override
    public String b(String key, String defValue) {
        return trayStore.a(key, defValue);
    }

    @Override
    public Set<String> b(String key, Set<String> defValues) {
        return null;
    }

    @Override
    public boolean b(String key, boolean defValue) {
        return trayStore.a(key, defValue);
    }

}
