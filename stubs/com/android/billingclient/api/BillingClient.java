/*
 * Stand-in for the Google Play billing client (not available here). There is no store behind it:
 * it answers unpaid. Only a test's own call to addPurchase records a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers inside the process instead of through the Play Store: startConnection always reports OK
 * on the main looper, launchBillingFlow tells the listener BILLING_UNAVAILABLE at once with a null
 * list, and queryPurchases copies the static purchase list.
 */
public class BillingClient {
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: records a purchase that queryPurchases reports.
     */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(
                () -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(purchases));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
        return BillingResponse.BILLING_UNAVAILABLE;
    }
}
