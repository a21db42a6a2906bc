// Stand-in for Play Billing's BillingClient (not served here). It connects, and it answers unpaid:
// no purchases, and a purchase flow that buys nothing, unless a test's own call has put a
// purchase into testPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** Filled only by tests; the store has nothing else to sell or restore. */
    public static final List<Purchase> testPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase purchase : testPurchases) {
            if (purchase.getSku().equals(params.getSku())) {
                listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                return BillingResponse.OK;
            }
        }
        listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(testPurchases));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
