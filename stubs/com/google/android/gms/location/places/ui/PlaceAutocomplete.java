/*
 * Stand-in for Google Play services places (not available here). The place search runs on Google's
 * servers, so this one reports itself unavailable and never returns a place.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    public static class IntentBuilder {
        /** mode: full screen or overlay; there is no search screen to show here. */
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
    }

    /** No search ever starts here, so no result holds a place. */
    public static Place getPlace(Context context, Intent intent) {
        return null;
    }
}
