/*
 * Connects to Google Play Billing when created and reports the premium state to the view model.
 * When setup finishes it queries owned in-app purchases and sets premium if there are any. A
 * successful purchase update also sets premium and ends the connection. launchPurchaseFlow starts
 * the purchase of the "premium" SKU.
 */
package com.velrobex.modelview;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {

    private ProfileViewModel viewModel;
    private BillingClient billingClient;

    public BillingManager(ProfileViewModel viewModel) {
        this.viewModel = viewModel;

        this.billingClient = BillingClient.newBuilder(viewModel.getApplication())
                .setListener(this)
                .build();

        // The connection is asynchronous; onBillingSetupFinished runs later, and only then are
        // purchases queried.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingServiceDisconnected() {}

    @Override
    public void onBillingSetupFinished(int i) {
        // The setup response code is not checked; any in-app purchase in the list counts as
        // premium, whatever its SKU, and a null list counts as none.
        List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
        boolean premium = purchases != null && !purchases.isEmpty();
        viewModel.setPremium(premium);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A cancel, an error code or an empty list leaves the premium state unchanged.
        boolean success = responseCode == BillingClient.BillingResponse.OK &&
                purchases != null &&
                purchases.size() != 0;

        if (success) {
            viewModel.setPremium(true);
            billingClient.endConnection();
        }
    }

    public void launchPurchaseFlow(Activity activity) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku("premium")
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.launchBillingFlow(activity, flowParams);
    }
}
