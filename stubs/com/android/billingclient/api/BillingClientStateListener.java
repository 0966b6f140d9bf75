/*
 * Stand-in for the Google Play billing client (not available here): connection callbacks.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
