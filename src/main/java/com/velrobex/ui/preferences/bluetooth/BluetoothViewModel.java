package com.velrobex.ui.preferences.bluetooth;

import android.databinding.ObservableArrayList;
import android.arch.lifecycle.ViewModel;

import com.velrobex.profile.model.BluetoothDeviceItem;

import java.util.ArrayList;

/**
 * Retained by ViewModelProviders across configuration changes, so the device list and the
 * selection outlive a recreated fragment.
 */
public class BluetoothViewModel extends ViewModel {

    //store the observable list.
    private ObservableArrayList<BluetoothDeviceItem> observableDevices = new ObservableArrayList<>();

    //also store selected devices, because a refresh clears the list.
    //we don't want the selected devices to be cleared too
    private ArrayList<BluetoothDeviceItem> selectedDevices = new ArrayList<>();

    public ObservableArrayList<BluetoothDeviceItem> getObservableDevices() {
        return observableDevices;
    }

    public void selectDevice(BluetoothDeviceItem device) {
        device.setSelected(true);
        // No duplicate check; selecting an already stored device adds a second entry.
        selectedDevices.add(device);
    }

    public void deselectDevice(BluetoothDeviceItem device) {
        device.setSelected(false);
        // Removes only the first entry equal to the device.
        selectedDevices.remove(device);
    }

    public ArrayList<BluetoothDeviceItem> getSelectedDevices() {
        return selectedDevices;
    }
}
