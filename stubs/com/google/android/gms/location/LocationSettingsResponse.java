/*
 * Stand-in for Google Play services' location (Google Play services is absent here): the answer
 * when the location settings are met.
 */
package com.google.android.gms.location;

public final class LocationSettingsResponse {
}
