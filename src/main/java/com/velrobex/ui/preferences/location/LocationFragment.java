/*
 * Edits a profile's list of location triggers and keeps the device's geofences in step with it.
 * The list lives in LocationViewModel and is seeded from the active profile on first creation. The
 * FAB and list taps open PlacePickerActivity under request 1002, and its result adds or replaces
 * triggers. A delete removes the trigger's geofence at once and offers a Snackbar undo. onPause()
 * writes the list back to the active profile, removes geofences for the recorded ids, then
 * re-registers every remaining trigger. A free-tier count limits non-premium users, and the
 * location permission goes through EasyPermissions under request 1001.
 */
package com.velrobex.ui.preferences.location;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velrobex.helpers.ActivityAnimator;
import com.velrobex.model.Profile;
import com.velrobex.profile.model.LocationTrigger;
import com.velrobex.simpleadapter.adapters.BaseAdapter;
import com.velrobex.simpleadapter.views.BetterRecyclerView;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.activities.PlacePickerActivity;
import com.velrobex.ui.activities.ProfileActivity;
import com.velrobex.ui.adapters.LocationAdapter;
import com.velrobex.ui.preferences.BaseProfileFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Full-screen editor for a profile's location triggers. Edits collect in LocationViewModel and are
 * written to the profile and the geofencing client in onPause().
 */
public class LocationFragment extends BaseProfileFragment implements View.OnClickListener,
        BaseAdapter.OnItemClickListener<LocationTrigger>, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Obtained in onCreate(). It serves both the immediate removal in deleteLocation() and the
     * remove-then-add in onPause().
     */
    private GeofencingClient geofencingClient;
    /**
     * Fragment-scoped through ViewModelProviders.of(this), so the edited list and the removed ids
     * outlive a configuration change.
     */
    private LocationViewModel locationViewModel;

    /**
     * Trigger count for the free-tier limit in onClick. It is seeded in onActivityCreated() and adjusted by add,
     * delete and undo.
     */
    private int locationCount;

    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_location, container, false);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.addItem);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(this);

        BetterRecyclerView rcvLocation = (BetterRecyclerView) view.findViewById(R.id.rcvLocations);
        rcvLocation.setPlaceholder(R.layout.placeholder_no_location);
        // locationViewModel must already exist here; onCreate(Bundle) assigns it.
        LocationAdapter adapter = new LocationAdapter(this, locationViewModel.getLocations());
        adapter.setOnItemClickListener(this);
        rcvLocation.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used by openPlacePicker() and startPlacePicker(); a cancelled
        // picker leaves the list unchanged.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            LocationTrigger startLocation = data.getParcelableExtra("arg_start_location");
            LocationTrigger targetLocation = data.getParcelableExtra("arg_target_location");

            // With both extras, the start trigger is replaced by the target; with only a target it
            // is a plain add. Removing the start records its id, so its geofence is removed in
            // onPause().
            if (startLocation != null)
                locationViewModel.removeLocation(startLocation);
            if (targetLocation != null)
                locationViewModel.addLocation(targetLocation);
            // Only a plain add grows the count; a replacement keeps it, since one trigger goes and
            // one comes.
            if (startLocation == null && targetLocation != null)
                locationCount++;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions runs the @AfterPermissionGranted(1001) method, startPlacePicker(), once
        // the location permission is granted, so the picker opens without another FAB tap.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        geofencingClient = LocationServices.getGeofencingClient(getContext());
        locationViewModel = ViewModelProviders.of(this).get(LocationViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.location_fragment, menu);
    }

    @Override
    public void onItemClick(View v, LocationTrigger item, int position) {
        // The row's action view deletes the trigger; a tap anywhere else reopens it in the picker
        // for editing.
        if (v.getId() == R.id.location_action_view)
            deleteLocation(item);
        else
            openPlacePicker(item);
    }

    /**
     * Passing the existing trigger as the start location makes onActivityResult() treat the result
     * as a replacement of it.
     */
    public void openPlacePicker(LocationTrigger locationTrigger) {
        Intent intent = new Intent(getContext(), PlacePickerActivity.class);
        intent.putExtra("arg_start_location", locationTrigger);
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Snackbar.make(getView(), R.string.no_play_services, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for the info item, otherwise whatever the superclass reports for items not
        // handled here.
        boolean success = true;
        switch (id) {
            case R.id.info:
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.location_info_title);
                builder.content(R.string.location_info_content);
                builder.positiveText(android.R.string.ok);
                builder.show();
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    /**
     * Runs for taps on a row's action view. The count drops here, so a free user at 1 trigger goes
     * to 0 and can add a new one right away.
     */
    public void deleteLocation(LocationTrigger locationTrigger) {
        locationViewModel.removeLocation(locationTrigger);
        // Undo restores the list entry and drops the id from removedIds, but not the geofence
        // removed below. That geofence comes back only when onPause() registers the remaining triggers.
        locationCount--;
        Snackbar.make(getView(), R.string.location_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, v -> restoreLocation(locationTrigger)).show();

        ArrayList<String> removedIds = new ArrayList<>();
        removedIds.add(locationTrigger.getRequestId());
        // The geofence is removed right away. If undo is not used, onPause() removes the same id again
        // from removedIds.
        geofencingClient.removeGeofences(removedIds);
    }

    /**
     * The ViewModel's restoreLocation() appends the trigger, so an undone entry reappears at the
     * end of the list rather than at its old position.
     */
    private void restoreLocation(LocationTrigger locationTrigger) {
        locationViewModel.restoreLocation(locationTrigger);
        locationCount++;
    }

    /**
     * Builds one Geofence per trigger, keyed by its request id, so a later removeGeofences() with
     * the same ids drops it. onPause() calls this only when the list is non-empty.
     */
    private GeofencingRequest buildGeofenceRequest() {
        // The builder is reused, but each pass sets every property it uses before build(), so no
        // value carries over from the previous trigger.
        Geofence.Builder builder = new Geofence.Builder();
        ArrayList<LocationTrigger> locations = locationViewModel.getLocations();
        ArrayList<Geofence> geofenceList = new ArrayList<>(locations.size());

        for (LocationTrigger location : locations) {
            builder.setRequestId(location.getRequestId());

            // The geofence never expires.
            builder.setExpirationDuration(Geofence.NEVER_EXPIRE);

            builder.setCircularRegion(location.getLatitude(), location.getLongitude(), location.getRadius());

            // Both transitions fire the broadcast set up in onPause(): once on entering the circle
            // and once on leaving it.
            builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);

            // Build the geofence.
            geofenceList.add(builder.build());
        }

        GeofencingRequest.Builder request = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag triggers an enter event right away when the
        // device is already inside a geofence that gets added.
        request.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        return request.addGeofences(geofenceList).build();
    }

    @Override
    public boolean onNavigationClickListener(View view) {
        // Delegates to the activity's back handling and reports the click as consumed.
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The free-tier count starts from the size of viewModel.getAllActions().
        locationCount = viewModel.getAllActions().size();

        // The profile's list is copied in only on first creation. After recreation the ViewModel
        // already holds the edited list, and copying again would duplicate its entries.
        if (savedInstanceState == null) {
            Profile profile = viewModel.getActiveProfile().getValue();
            locationViewModel.getLocations().addAll(profile.getLocations());
            ActivityAnimator.showSubtitle(getActivity(), R.string.locations_title);
        } else {
            // After recreation the header is set to its final state directly instead of animating
            // it.
            getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.subtitleHolder).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.subtitle)).setText(R.string.locations_title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Profile profile = viewModel.getActiveProfile().getValue();
        // Writes the edited list into the active profile and hands the profile back through
        // setActiveProfile().
        profile.setLocations(locationViewModel.getLocations());
        viewModel.setActiveProfile(profile);
        ArrayList<String> removedIds = locationViewModel.getRemovedIds();

        // Removal runs before the add below. Ids of deleted or replaced triggers are dropped, and
        // the surviving triggers are re-registered with their current circles.
        if (locationViewModel.getRemovedIds().size() > 0) {
            geofencingClient.removeGeofences(removedIds);
        }

        // With no triggers left, only the removal above runs and no geofence is registered.
        if (locationViewModel.getLocations().size() > 0) {
            Intent intent = new Intent("action_location_change");
            // Request code 0 with FLAG_UPDATE_CURRENT matches the same broadcast PendingIntent on
            // each pause rather than creating a new one per call.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            geofencingClient.addGeofences(buildGeofenceRequest(), pendingIntent);
        }
        // Restores the tab bar and unlocks the drawer that onStart() locked.
        ActivityAnimator.showTabsFromRight(getActivity());
        ((ProfileActivity) getActivity()).unlockDrawer();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((ProfileActivity) getActivity()).lockDrawer(this);
    }

    @Override
    public void onClick(View v) {
        boolean premium = viewModel.getPremiumState().getValue();

        // True only when locationCount is 0 or less. With 0, the check 0 + 1 <= 1 passes and the
        // picker opens. With 1, 2 <= 1 fails, so a non-premium user gets the purchase Snackbar
        // instead.
        boolean freeEntry = (locationCount + 1) <= 1;
        if (!premium && !freeEntry) {
            // Duration 0 is Snackbar.LENGTH_LONG; the action starts the premium purchase.
            Snackbar.make(getView(), R.string.locations_premium, 0)
                    .setAction(R.string.purchase_short, view ->
                            viewModel.purchasePremium(getActivity())).show();
        } else {
            startPlacePicker();
        }
    }

    @AfterPermissionGranted(1001)
    private void startPlacePicker() {
        // Without ACCESS_FINE_LOCATION the permission is requested with a rationale; on grant,
        // EasyPermissions re-invokes this method through the annotation.
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Launch the PlacePicker.
            Intent intent = new Intent(getContext(), PlacePickerActivity.class);
            // No start-location extra is passed, so the result is handled as a plain add.
            startActivityForResult(intent, 1002);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.reason_location),
                    1001, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
}
