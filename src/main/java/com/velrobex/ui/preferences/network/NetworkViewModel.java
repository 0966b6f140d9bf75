/*
 * Backs NetworkFragment: the observable list feeds its adapter, and the plain list is the
 * selection that is saved to the profile.
 */
package com.velrobex.ui.preferences.network;

import android.databinding.ObservableArrayList;
import android.arch.lifecycle.ViewModel;

import com.velrobex.profile.model.Network;

import java.util.ArrayList;

/**
 * Holds the configured Wi-Fi networks and the selected ones.
 */
public class NetworkViewModel extends ViewModel {

    private ObservableArrayList<Network> networks;
    private ArrayList<Network> selectedNetworks;

    public NetworkViewModel() {
        networks = new ObservableArrayList<>();
        selectedNetworks = new ArrayList<>();
    }

    public ObservableArrayList<Network> getNetworks() {
        return networks;
    }

    /**
     * Keeps the row's flag and the selection in step; calling it twice adds the network twice.
     */
    public void selectNetwork(Network network) {
        network.setSelected(true);
        selectedNetworks.add(network);
    }

    public void deselectNetwork(Network network) {
        network.setSelected(false);
        // remove(Object) drops only the first equal element.
        selectedNetworks.remove(network);
    }

    public ArrayList<Network> getSelectedNetworks() {
        return selectedNetworks;
    }
}
