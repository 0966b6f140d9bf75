/*
 * Preference row that summarizes how many Bluetooth devices the loaded profile holds and opens
 * BluetoothFragment when shown. loadProfile hands the profile's list to setDevices, which stores
 * it and recomputes the summary text.
 */
package com.velrobex.ui.preferences.bluetooth;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.velrobex.model.Profile;
import com.velrobex.profile.model.BluetoothDeviceItem;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.preferences.PreferenceHost;

import java.util.ArrayList;

public class BluetoothPreference extends DialogPreference implements PreferenceHost {

    private ArrayList<BluetoothDeviceItem> devices = new ArrayList<>();

    public BluetoothPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateSummary() {
        Resources res = getContext().getResources();
        int deviceCount = devices.size();
        // The plural resource picks its form by count and also takes the count as its format
        // argument, so 3 devices passes 3 twice.
        String summary = res.getQuantityString(R.plurals.bluetooth_summary, deviceCount, deviceCount);
        // Zero overrides the plural text with its own dedicated string.
        if (deviceCount == 0) summary = res.getString(R.string.no_bluetooth_summary);
        setSummary(summary);
    }

    @Override
    public void showFragment(FragmentManager manager, Fragment fragment) {
        // The passed-in fragment is ignored; a new BluetoothFragment always replaces the content
        // container.
        Fragment targetFragment = BluetoothFragment.newInstance();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.content, targetFragment, "BluetoothFragment");
        // Adding to the back stack lets back navigation return to the preference screen.
        transaction.addToBackStack("BluetoothFragment");
        transaction.commit();
    }

    @Override
    public void loadProfile(Profile profile) {
        setDevices(profile.getBluetoothDevices());
    }

    public void setDevices(ArrayList<BluetoothDeviceItem> devices) {
        // Keeps the given list object itself, so the summary reflects its size at this call.
        this.devices = devices;
        updateSummary();
    }

    @Override
    public void setAppsVisible(boolean appsVisible) {}
}
