/*
 * Lists the Wi-Fi networks configured on the device and lets the user mark which ones belong to
 * the profile. NetworkViewModel holds two lists: the displayed networks, rebuilt by onRefresh()
 * from WifiManager, and the selected ones, seeded from the active profile on first creation. Each
 * row's selected flag comes from whether the selection contains an equal Network. Taps toggle that
 * flag, subject to a free-tier cap of two, and onPause() writes the selection back to the profile.
 */
package com.velrobex.ui.preferences.network;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.velrobex.profile.model.Network;
import com.velrobex.simpleadapter.adapters.BaseAdapter;
import com.velrobex.simpleadapter.views.BetterRecyclerView;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.ProfileActivity;
import com.velrobex.ui.adapters.NetworkAdapter;
import com.velrobex.ui.preferences.BaseProfileFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick configured Wi-Fi networks for a profile. The selection is written back to the
 * profile in onPause().
 */
public class NetworkFragment extends BaseProfileFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseAdapter.OnItemClickListener<Network> {

    private NetworkViewModel networkViewModel;
    /**
     * Assigned in onCreateView(). onRefresh() stops its spinner, so onRefresh() must not run
     * before the view exists.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Number of selected networks, used for the free-tier limit. It is seeded in onActivityCreated() and changed
     * only in onItemClick.
     */
    private int networkCount;

    public static NetworkFragment newInstance() {
        return new NetworkFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preference_fullscreen, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.color_accent);
        refreshLayout.setOnRefreshListener(this);

        BetterRecyclerView rcvLocation = (BetterRecyclerView) view.findViewById(R.id.rcvLocations);
        rcvLocation.setPlaceholder(R.layout.placeholder_no_wifi);
        // networkViewModel is created in onCreate(Bundle), which runs before this.
        NetworkAdapter adapter = new NetworkAdapter(this, networkViewModel.getNetworks());

        // onRefresh() needs refreshLayout, which is set above. After recreation the ViewModel
        // still holds the list, so it is not rebuilt here.
        if (savedInstanceState == null)
            onRefresh();
        adapter.setOnItemClickListener(this);
        rcvLocation.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        networkViewModel = ViewModelProviders.of(this).get(NetworkViewModel.class);

        // Seeded only on first creation; the fragment-scoped ViewModel keeps the selection, with
        // its edits, across recreation.
        if (savedInstanceState == null) {
            Profile profile = viewModel.getActiveProfile().getValue();
            networkViewModel.getSelectedNetworks().addAll(profile.getNetworks());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }

    @Override
    public void onRefresh() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

        // The displayed list is cleared and refilled in one addAll(). This also drops networks
        // removed from the device since the last refresh.
        networkViewModel.getNetworks().clear();
        ArrayList<Network> possibleNetworks = new ArrayList<>();
        ArrayList<Network> existingNetworks = networkViewModel.getSelectedNetworks();

        // getConfiguredNetworks() can return null; the list then stays empty.
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                int id = config.networkId;
                // Strip the surrounding quotes from the SSID; a hex SSID has none
                String name = config.SSID;
                // A name must be longer than one character before stripping. A lone quote both
                // starts and ends with a quote, and substring(1, 0) would throw. For example, a
                // quoted Home becomes Home.
                if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
                    name = name.substring(1, name.length() - 1);
                Network network = new Network(id, name);
                // Selection state is rebuilt from the selected list, so networks already in the
                // profile come up checked.
                network.setSelected(existingNetworks.contains(network));
                possibleNetworks.add(network);
            }
        }

        networkViewModel.getNetworks().addAll(possibleNetworks);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(View v, Network item, int position) {
        boolean premium = viewModel.getPremiumState().getValue();

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.wifi_action_view);
        // Deselecting is always allowed, even above the cap.
        if (item.isSelected()) {
            networkViewModel.deselectNetwork(item);
            networkCount--;
            checkBox.toggle();
        } else if (!premium && (networkCount + 1) > 2) {
            Snackbar.make(getView(), R.string.networks_premium, 0)
                    .setAction(R.string.purchase_short, view -> viewModel.purchasePremium(getActivity())).show();
        } else {
            networkViewModel.selectNetwork(item);
            networkCount++;
            // The checkbox is toggled by hand to match the new flag, and it is flipped only when
            // the selection actually changes.
            checkBox.toggle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean success = true;
        switch (id) {
            case R.id.info:
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.network_info_title);
                builder.content(R.string.network_info_content);
                builder.positiveText(android.R.string.ok);
                builder.show();
                break;
            case R.id.refresh:
                // Shows the spinner; onRefresh() runs synchronously and hides it again.
                refreshLayout.setRefreshing(true);
                onRefresh();
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    public boolean onNavigationClickListener(View view) {
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cap counts from the size of viewModel.getAllEvents().
        networkCount = viewModel.getAllEvents().size();

        if (savedInstanceState == null) {
            ActivityAnimator.showSubtitle(getActivity(), R.string.network_title);
        } else {
            getActivity().findViewById(R.id.subtitleHolder).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.subtitle)).setText(R.string.network_title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Profile profile = viewModel.getActiveProfile().getValue();
        // Passes the ViewModel's selected list into the active profile and republishes the profile
        // through setActiveProfile().
        profile.setNetworks(networkViewModel.getSelectedNetworks());
        viewModel.setActiveProfile(profile);
        ActivityAnimator.showTabsFromRight(getActivity());
        ((ProfileActivity)getActivity()).unlockDrawer();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((ProfileActivity)getActivity()).lockDrawer(this);
    }
}
