/*
 * Contract for buying and restoring subscriptions; it also receives purchase updates as a
 * PurchasesUpdatedListener and names the four SKU ids that purchases are matched against.
 */
package com.talmelin.pixelart.lib.subscription;

import com.android.billingclient.api.PurchasesUpdatedListener;

public interface SubscriptionManager extends PurchasesUpdatedListener {
    String WEEK_SKU = "one_week_subs";
    String MONTH_SKU = "one_month_subs";
    String YEAR_SKU = "one_year_subs";
    String FREE_5_DAY = "one_free5_day";

    void startPurchaseFlow(final String skuToSubscription, BillingOverListener overListener);

    void restorePurchases(boolean firstLaunch);

    void onDestroy();

    interface BillingOverListener {
        void onBillingOver();
    }
}
