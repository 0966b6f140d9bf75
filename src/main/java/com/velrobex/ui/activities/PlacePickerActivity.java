package com.velrobex.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velrobex.helpers.IdGenerator;
import com.velrobex.helpers.MapCallbacks;
import com.velrobex.profile.model.LocationTrigger;
import com.velrobex.soundcontrol.R;
import com.velrobex.ui.views.MapCircleIndicator;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

@SuppressLint("MissingPermission")
public class PlacePickerActivity extends AppCompatActivity
            implements View.OnClickListener, MapCallbacks {

    private GoogleMap map;
    private MapCircleIndicator areaIndicator;
    private Address lastAddress;
    private AsyncTask geocodeTask;
    private boolean startGiven;
    private LocationTrigger targetLocation;
    private LocationTrigger startLocation;
    private com.google.android.gms.location.FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private LocationResultHandler locationCallback;
    private boolean updatesRequested;

    /**
     * Maps an area radius to a zoom level, and each doubling of the radius lowers the zoom by one.
     * Example: radius 50 gives 50 / 1128.49722 / 0.002769 ≈ 16, log2(16) = 4, so zoom is 21 − 4 =
     * 17; radius 100 gives 16. A radius below about 1.6 rounds adjust to 0, log(0) is negative
     * infinity, and the result is positive infinity.
     */
    private float zoomForRadius(float radius) {
        // start from zoom level 21
        float zoomF = 21;

        // scale area radius down to a zoom step count
        long adjust = Math.round(radius / 1128.49722 / 0.002769);

        // exponentially reduce map zoom for radius
        double refactor = Math.log(adjust) / Math.log(2.);

        // find final map zoom for radius
        return zoomF - (float) refactor;
    }

    /**
     * The start location is returned only when the caller supplied it. One found through location
     * updates stays internal and is sent as null.
     */
    private void returnResult() {
        Intent result = new Intent();
        LocationTrigger start = startGiven ? startLocation : null;

        result.putExtra("arg_target_location", targetLocation);
        result.putExtra("arg_start_location", start);
        setResult(RESULT_OK, result);
        finish();

    }

    /**
     * Request code 1001 returns the picked place, and 1002 retries the search after the error
     * dialog. Both are handled in onActivityResult.
     */
    private void openPlaceSearch() {
        try {
            com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder intentBuilder =
                    new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(2);
            Intent intent = intentBuilder.build(this);
            startActivityForResult(intent, 1001);
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
            com.google.android.gms.common.GoogleApiAvailability.getInstance().showErrorDialogFragment(this, e.getConnectionStatusCode(), 1002);
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    private void showTargetOnMap() {
        // retrieve destination location data
        float radius = targetLocation.getRadius();

        // convert radius to map zoom using adjust value
        float zoom = zoomForRadius(radius);

        // adjust map user interface and focus
        map.setOnCameraIdleListener(this);
        map.setOnMapClickListener(this);
        map.setOnPoiClickListener(this);
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(targetLocation.toLatLng(), zoom));

        // show area circle on map
        areaIndicator.setVisibility(View.VISIBLE);
        areaIndicator.setRadius(map, radius);

        // show area as title in actionbar
        int round = Math.round(radius);
        String area_text = getString(R.string.area, round);
        getSupportActionBar().setSubtitle(area_text);

        // check if a geocoder service is available
        if (Geocoder.isPresent()) {

            // cancel and previous address lookup
            if (geocodeTask != null) {
                geocodeTask.cancel(true);
            }

            // start address lookup for target location
            AddressLookupTask task = new AddressLookupTask(this);
            geocodeTask = task.execute(new LocationTrigger[]{targetLocation});
        } else {
            // show information about not existing geocoder service
            getSupportActionBar().setTitle(R.string.no_address_found);
        }
    }

    /**
     * Location updates are requested only when the settings check succeeds. Of the failures, only
     * RESOLUTION_REQUIRED opens the resolution dialog, whose answer comes back with request code 1003. Other
     * failures end here with no updates and no message.
     */
    public void onSettingsResult(com.google.android.gms.tasks.Task<LocationSettingsResponse> task) {
        try {
            task.getResult(com.google.android.gms.common.api.ApiException.class);
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            updatesRequested = true;
        } catch (com.google.android.gms.common.api.ApiException e) {
            // Location settings are not satisfied. But could be fixed by showing the
            // user a dialog.
            int statusCode = e.getStatusCode();
            if (statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                try {
                    // Cast to a resolvable exception.
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    // Show the dialog and check the result in onActivityResult().
                    resolvable.startResolutionForResult(this, 1003);
                } catch (Exception sendEx) {
                    // Ignore the error.
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // bind map and target location
        map = googleMap;
        areaIndicator.setVisibility(View.VISIBLE);

        // show target and start on map if given
        if (targetLocation != null) {
            showTargetOnMap();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        float zoom = map.getCameraPosition().zoom;

        // adjust camera location
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    @Override
    public void onPoiClick(com.google.android.gms.maps.model.PointOfInterest pointOfInterest) {
        float zoom = map.getCameraPosition().zoom;
        LatLng placeLatLng = pointOfInterest.latLng;

        // adjust camera location
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(placeLatLng, zoom));

        // cancel and previous address lookup
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }

        // refactor target location with place location
        targetLocation.setLatitude(pointOfInterest.latLng.latitude);
        targetLocation.setLongitude(pointOfInterest.latLng.longitude);
        targetLocation.setName(pointOfInterest.name);

        // adapt action bar text to values
        getSupportActionBar().setTitle(pointOfInterest.name);
    }

    @Override
    public void onCameraIdle() {
        // Takes the map center and the indicator radius as the new target, then looks up an
        // address for it.
        LatLng latLng = map.getCameraPosition().target;
        float area = areaIndicator.getRadius(map);

        // adjust target location for latitude and longitude
        targetLocation.setLatitude(latLng.latitude);
        targetLocation.setLongitude(latLng.longitude);
        targetLocation.setRadius(area);

        // check if a geocoder service is available
        if (Geocoder.isPresent()) {

            // cancel and previous address lookup
            if (geocodeTask != null) {
                geocodeTask.cancel(true);
            }

            // start address lookup for target location
            AddressLookupTask task = new AddressLookupTask(this);
            geocodeTask = task.execute(new LocationTrigger[]{targetLocation});
        } else {
            // show information about not existing geocoder service
            getSupportActionBar().setTitle(R.string.no_address_found);
        }

        // show area as title in actionbar
        int round = Math.round(area);
        String area_text = getString(R.string.area, round);
        getSupportActionBar().setSubtitle(area_text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera moves to the place at a fixed zoom of 17. The area shown is read back from
        // the indicator after that move.
        if (requestCode == 1001
                && resultCode == RESULT_OK) {
            // retrieve place info after place picking
            com.google.android.gms.location.places.Place place =
                    com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(this, data);

            // adjust map focus on selected place
            LatLng location = place.getLatLng();
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(location, 17f));

            // calculate area
            int area = Math.round(areaIndicator.getRadius(map));
            String area_text = getString(R.string.area, area);

            getSupportActionBar().setTitle(place.getName());
            getSupportActionBar().setSubtitle(area_text);
        } else if (requestCode == 1002
                && resultCode == RESULT_OK) {
            this.openPlaceSearch();
        } else if (requestCode == 1003
                && resultCode == RESULT_OK) {
            // user add requested location services
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            updatesRequested = true;
        } else if (requestCode == 1003
                && resultCode == RESULT_CANCELED) {
            // user did not add requested location services
            returnResult();
        }
    }

    @Override
    public void onClick(View view) {
        // Does nothing until a start location is known, either from the caller or from the first
        // location fix.
        if (startLocation != null) {
            // calculate start position and zoom
            float radius = startLocation.getRadius();
            float zoom = zoomForRadius(radius);
            double latitude = startLocation.getLatitude();
            double longitude = startLocation.getLongitude();
            LatLng location = new LatLng(latitude, longitude);

            // move camera to start location
            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(location, zoom));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        // On recreation, all three values come from the saved state. startGiven is restored rather
        // than recomputed, because the location handler may have filled startLocation since, which
        // would then make it count as supplied by the caller.
        if (savedInstanceState != null) {
            targetLocation =
                    savedInstanceState.getParcelable("arg_target_location");
            startLocation =
                    savedInstanceState.getParcelable("arg_start_location");
            startGiven = savedInstanceState.getBoolean("arg_start_given");
        } else {
            Bundle args = getIntent().getExtras();
            if (args != null) {
                startLocation = args.getParcelable("arg_start_location");
            }
            startGiven = startLocation != null;
        }

        // need to aquire start location
        if (startLocation == null) {
            locationRequest = new LocationRequest();
            locationClient = new com.google.android.gms.location.FusedLocationProviderClient(this);
            locationCallback = new LocationResultHandler(this);

            // create location request
            locationRequest.setPriority(102)
                            .setInterval(5000L);

            // check location setting
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            // verify current settings
            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
                    .addOnCompleteListener(this::onSettingsResult);
        } else if (targetLocation == null) {
            targetLocation = new LocationTrigger(startLocation);
        }

        // aquire connected view instances
        areaIndicator = (MapCircleIndicator) findViewById(R.id.area);
        // Kept hidden until the map is ready and shows it.
        areaIndicator.setVisibility(View.GONE);

        // register for ui events and map readiness
        findViewById(R.id.restLocation).setOnClickListener(this);
        SupportMapFragment supportMapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_search:
                openPlaceSearch();
                break;
            case R.id.menu_save:
                returnResult();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // locationCallback and locationClient are only created together, so checking one covers
        // both.
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts again the updates that onPause removed.
        if (updatesRequested) {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("arg_target_location", targetLocation);
        outState.putParcelable("arg_start_location", startLocation);
        outState.putBoolean("arg_start_given", startGiven);
    }

    /**
     * Holds the activity weakly so pending location callbacks do not keep a finished activity
     * reachable.
     */
    private static class LocationResultHandler extends LocationCallback {

        private final WeakReference<PlacePickerActivity> activityRef;
        private boolean centered;

        public LocationResultHandler(PlacePickerActivity activity) {
            activityRef = new WeakReference<>(activity);
            centered = false;
        }

        @Override
        public void onLocationResult(LocationResult result) {
            if (activityRef.get() != null) {
                PlacePickerActivity activity = activityRef.get();
                Location location = result.getLastLocation();

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                String id = IdGenerator.generate();
                String address = "";
                if (activity.lastAddress != null) {
                    address = activity.lastAddress.getAddressLine(0);
                }

                // adjust target location to first start location data
                LatLng startLatLng = new LatLng(latitude, longitude);
                if (activity.targetLocation == null) {
                    activity.targetLocation =
                            new LocationTrigger(id, address, startLatLng, 50f);
                }

                // refactor start location
                activity.startLocation =
                        new LocationTrigger(id, address, startLatLng, 50f);

                // check if map is ready for adjust camera location
                if (activity.map != null && !centered) {
                    centered = true;
                    activity.showTargetOnMap();
                }
            }
        }
    }

    private static class AddressLookupTask extends AsyncTask {

        private WeakReference<PlacePickerActivity> activityRef;

        public AddressLookupTask(PlacePickerActivity activity) {
            activityRef = new WeakReference<PlacePickerActivity>(activity);
        }

        /**
         * Uses only the first element of target. An empty result list makes get(0) throw, and the
         * catch turns that, like any geocoder failure, into null.
         */
        protected Address geocode(LocationTrigger... target) {

            // check for running context
            if (activityRef.get() == null) {
                return null;
            }

            // background action to acquire geolocation result
            Address location = null;
            try {
                // retrieve latitude, longitude
                double latitude = target[0].getLatitude();
                double longitude = target[0].getLongitude();

                // resolve geo coder location data
                Locale locale = Locale.getDefault();
                Geocoder decoder = new Geocoder(activityRef.get(), locale);
                List<Address> result =
                        decoder.getFromLocation(latitude, longitude, 1);

                // verify result
                location = result == null ? null : result.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return location;
        }

        protected void showAddress(Address address) {
            super.onPostExecute(address);

            // ignore reference handling
            if (activityRef.get() == null) {
                return;
            }

            // adjust place title on actionbar
            PlacePickerActivity activity = activityRef.get();
            String desc = activity.getString(R.string.no_address_found);
            if (address != null
                    && address.getThoroughfare() != null
                    && address.getSubThoroughfare() != null) {
                desc = address.getThoroughfare()
                        + " "
                        + address.getSubThoroughfare();
            }
            activity.getSupportActionBar().setTitle(desc);

            // adjust trigger address and cache last result
            activity.targetLocation.setName(desc);
            activity.lastAddress = address;
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return geocode((LocationTrigger[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            showAddress((Address) result);
        }
    }

}
