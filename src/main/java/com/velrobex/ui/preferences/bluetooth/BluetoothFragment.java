/*
 * Shows the phone's paired Bluetooth devices as a checkable list and writes the checked ones back
 * into the active profile. onCreate seeds the BluetoothViewModel selection from the profile on
 * first creation. onCreateView binds the view model's observable list to the adapter and triggers
 * a first onRefresh, which rebuilds that list from the bonded devices and marks each one checked
 * if it is in the stored selection. Item clicks add to or remove from the selection, and onPause
 * saves the selection into the profile. Both lists live in the view model, so the selection
 * outlives refreshes and fragment recreation.
 */
package com.velrobex.ui.preferences.bluetooth;

import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.helpers.ActivityAnimator;
import com.velrobex.model.Profile;
import com.velrobex.profile.model.BluetoothDeviceItem;
import com.velrobex.simpleadapter.adapters.BaseAdapter;
import com.velrobex.simpleadapter.views.BetterRecyclerView;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.ProfileActivity;
import com.velrobex.ui.adapters.BluetoothListAdapter;
import com.velrobex.ui.preferences.BaseProfileFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BluetoothFragment extends BaseProfileFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseAdapter.OnItemClickListener<BluetoothDeviceItem> {

    private BluetoothViewModel viewModelBluetooth;
    private SwipeRefreshLayout refreshLayout;

    public static BluetoothFragment newInstance() {
        return new BluetoothFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preference_fullscreen, container, false);

        //SwipeRefreshLayout
        refreshLayout = v.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.color_accent);
        refreshLayout.setOnRefreshListener(this);

        //View Setup
        BetterRecyclerView rcvLocations = v.findViewById(R.id.rcvLocations);
        rcvLocations.setPlaceholder(R.layout.placeholder_no_bluetooth);
        // viewModelBluetooth is assigned in onCreate, which runs before onCreateView, so the
        // adapter can be built on the view model's observable list here and later refreshes fill
        // that same list.
        BluetoothListAdapter adapter = new BluetoothListAdapter(this, viewModelBluetooth.getObservableDevices());

        // Only a fresh start loads devices; after recreation the view model still holds the list.
        // onRefresh calls refreshLayout.setRefreshing, so refreshLayout must already be assigned
        // above.
        if (savedInstanceState == null) {
            onRefresh();
        }

        adapter.setOnItemClickListener(this);
        rcvLocations.setAdapter(adapter);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        //init our ViewModel
        viewModelBluetooth = ViewModelProviders.of(this).get(BluetoothViewModel.class);

        //Get the selected bluetooth devices
        if (savedInstanceState == null) {
            // Only on first creation; on recreation the retained view model already holds the
            // selection, and adding the profile's devices again would duplicate entries.
            Profile profile = viewModel.getActiveProfile().getValue();
            viewModelBluetooth.getSelectedDevices().addAll(profile.getBluetoothDevices());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }

    @Override
    public void onItemClick(View v, BluetoothDeviceItem item, int position) {
        CheckBox checkBox = v.findViewById(R.id.bl_action_view);
        checkBox.toggle();

        // item.isSelected() still holds the state from before this click, because only the view
        // model calls change it. An unchecked item gives add = true and is selected; a checked one
        // is deselected.
        boolean add = !item.isSelected();
        if (add) {
            viewModelBluetooth.selectDevice(item);
        } else {
            viewModelBluetooth.deselectDevice(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.refresh) {
            // A menu refresh does not start the spinner the way a swipe does, so it is shown by
            // hand; onRefresh hides it again when done.
            refreshLayout.setRefreshing(true);
            onRefresh();
            return true;
        }

        if (id == R.id.info) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.bluetooth_info_title);
            builder.content(R.string.bluetooth_info_content);
            builder.positiveText(android.R.string.ok);
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationClickListener(View sender) {
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh start animates the subtitle in; after recreation the animation is skipped and
        // the subtitle holder is made visible with its text set directly.
        if (savedInstanceState == null) ActivityAnimator.showSubtitle(getActivity(), R.string.bluetooth_title);
        else {
            getActivity().findViewById(R.id.subtitleHolder).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.subtitle)).setText(R.string.bluetooth_title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Profile profile = viewModel.getActiveProfile().getValue();
        // The profile receives the view model's selection list, and the updated profile is set
        // back as the active one.
        profile.setBluetoothDevices(viewModelBluetooth.getSelectedDevices());
        viewModel.setActiveProfile(profile);

        // Restores the tabs and undoes the drawer lock set in onStart.
        ActivityAnimator.showTabsFromRight(getActivity());

        ((ProfileActivity) getActivity()).unlockDrawer();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((ProfileActivity) getActivity()).lockDrawer(this);
    }

    @Override
    public void onRefresh() {
        // getDefaultAdapter returns null on hardware without Bluetooth; the empty set then leaves
        // the list empty instead of failing.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices;

        if (btAdapter != null) {
            pairedDevices = btAdapter.getBondedDevices();
        } else {
            pairedDevices = new HashSet<>();
        }

        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        viewModelBluetooth.getObservableDevices().clear();

        ArrayList<BluetoothDeviceItem> devices = new ArrayList<>();
        ArrayList<BluetoothDeviceItem> selected = viewModelBluetooth.getSelectedDevices();

        for (BluetoothDevice device : pairedDevices) {
            String name = device.getName();
            String mac = device.getAddress();

            BluetoothDeviceItem newDevice = new BluetoothDeviceItem(name, mac);
            // Devices are new objects on each refresh. Their checked state is restored by matching
            // against the stored selection with contains, which relies on BluetoothDeviceItem
            // equality.
            newDevice.setSelected(selected.contains(newDevice));
            devices.add(newDevice);
        }

        // All rows are added in one call after the loop, rather than one add per device.
        viewModelBluetooth.getObservableDevices().addAll(devices);
        // Stops the spinner whether the refresh came from a swipe, the menu or onCreateView.
        refreshLayout.setRefreshing(false);
    }
}
