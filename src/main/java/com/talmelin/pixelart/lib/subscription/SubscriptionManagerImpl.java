/*
 * Drives the Play Billing client for subscriptions and keeps the local flags in
 * SubscriptionSettings in line with it. The constructor builds the client with this object as its
 * purchase listener and runs checkSubscription. That method corrects the local active flag from
 * the stored expiry and renew data and, when a network is available, asks GooglePurchaseService to
 * refresh them. Purchases and restores both go through startServiceConnectionIfNeeded, which runs
 * the given step at once or after a successful connection. Completed purchases store their token
 * and call the listener passed to startPurchaseFlow.
 */
package com.talmelin.pixelart.lib.subscription;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.talmelin.pixelart.lib.R;

import java.util.List;

/**
 * Контроляция получения подписки и проверки имеется ли таковая активная
 */
public class SubscriptionManagerImpl implements SubscriptionManager {

    private static final String TAG = "SubscriptionManagerImpl";

    private SubscriptionManager.BillingOverListener mOverListener = null;
    /**
     * Set by restorePurchases and read later by the recover runnable, because the connection
     * callback may run after the call returns; when true, the restore toasts are suppressed.
     */
    private boolean isFirstLaunch = true;

    private Activity mActivity;
    private final BillingClient mBillingClient;
    private GooglePurchaseService mPurchaseService = null;

    public SubscriptionManagerImpl(Activity activity) {
        mActivity = activity;
        mBillingClient = new BillingClient.Builder(mActivity).setListener(this).build();
        mPurchaseService = new GooglePurchaseService(mActivity);

        checkSubscription();
    }

    /**
     * Does nothing without a stored token. Otherwise the stored expiry overrides the flag: a
     * future expiry switches an inactive flag on, and a past expiry without auto-renew switches it
     * off. For example, an expiry one hour ago with renew false clears the flag. The network
     * refresh runs asynchronously and may overwrite these values afterwards.
     */
    private void checkSubscription() {
        //checking subscriptions
        if (SubscriptionSettings.getSubscriptionToken(mActivity) != null) {
            // if no local subscription
            if (!SubscriptionSettings.isSubscriptionActive(mActivity)) {
                // but token local subscription not expired, resume
                if (SubscriptionSettings.getSubsExpire(mActivity) > System.currentTimeMillis()) {
                    // save my subscription
                    SubscriptionSettings.saveSubscription(mActivity, true);
                }
            }
            // if google not renewing this subscription, other - it runs out.
            // So no subscription, because the local subscription is expired
            if (!SubscriptionSettings.getSubsRenewing(mActivity)
                    && SubscriptionSettings.getSubsExpire(mActivity) < System.currentTimeMillis()) {

                if (SubscriptionSettings.isSubscriptionActive(mActivity))
                    // delete subscription local
                    SubscriptionSettings.saveSubscription(mActivity, false);
            }
            if (NetworkChecker.isNetworkAvailable(mActivity)) {
                mPurchaseService.getSubscriptionsInfo();
            }
        }
    }

    //recover
    @Override
    public void restorePurchases(boolean firstLaunch) {
        // Stored in a field rather than passed, because recover is a shared Runnable that takes no
        // arguments.
        isFirstLaunch = firstLaunch;
        startServiceConnectionIfNeeded(recover);

    }

    //go buy
    @Override
    public void startPurchaseFlow(final String skuId, SubscriptionManager.BillingOverListener overListener) {
        // The listener is kept so that handlePurchase can call it once the purchase result arrives
        // through onPurchasesUpdated, after this method has returned.
        mOverListener = overListener;
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Opens the Play purchase screen for the given SKU as a subscription; the result
                // comes to onPurchasesUpdated and is not returned here.
                BillingFlowParams paramsObj = new BillingFlowParams.Builder()
                        .setType(BillingClient.SkuType.SUBS)
                        .setSku(skuId)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, paramsObj);
            }
        });
    }

    /**
     * Purchases are handled only for OK with a non-null list; a user cancel is ignored silently,
     * and every other code shows an error toast.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        //purchase successful
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        //purchase canceled
        else if (responseCode == BillingClient.BillingResponse.USER_CANCELED){
            //nothing
        }
        //handle any other error codes.
        else {
            //any errors
            Toast.makeText(mActivity, "Sorry, some purchase error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Ends the connection opened by startServiceConnectionIfNeeded.
        if (mBillingClient != null)
            mBillingClient.endConnection();
    }

    // save the token of the completed purchase
    private void handlePurchase(Purchase purchase) {
        // Only the four known SKUs store a token and show the ready toast; any other SKU is
        // skipped. The listener below is still called once per purchase, so a list of two
        // purchases fires it twice.
        if (purchase.getSku().equals(WEEK_SKU)) {
            SubscriptionSettings.saveSubscriptionsToken(mActivity,
                    WEEK_SKU, purchase.getPurchaseToken());
            Toast.makeText(mActivity, R.string.subs_is_ready, Toast.LENGTH_SHORT).show();
        } else if (purchase.getSku().equals(MONTH_SKU)) {
            SubscriptionSettings.saveSubscriptionsToken(mActivity,
                    MONTH_SKU, purchase.getPurchaseToken());
            Toast.makeText(mActivity, R.string.subs_is_ready, Toast.LENGTH_SHORT).show();
        } else if (purchase.getSku().equals(YEAR_SKU)) { //annual
            SubscriptionSettings.saveSubscriptionsToken(mActivity,
                    YEAR_SKU, purchase.getPurchaseToken());
            Toast.makeText(mActivity, R.string.subs_is_ready, Toast.LENGTH_SHORT).show();
        } else if (purchase.getSku().equals(FREE_5_DAY)) {
            SubscriptionSettings.saveSubscriptionsToken(mActivity,
                    FREE_5_DAY, purchase.getPurchaseToken());
            Toast.makeText(mActivity, R.string.subs_is_ready, Toast.LENGTH_SHORT).show();
        }
        //callback for start app
        mOverListener.onBillingOver();
    }

    /**
     * Reads isFirstLaunch when it runs, not when it is created, so it uses the value set by the
     * latest restorePurchases call.
     */
    private Runnable recover = new Runnable() {
        @Override
        public void run() {
            recoverEarlyPurchases(isFirstLaunch);
        }
    };

    /**
     * Every subscription returned by queryPurchases is saved in turn; SubscriptionSettings keeps
     * only one id and token, so the last purchase in the list wins. Toasts appear only when
     * firstLaunch is false, and checkSubscription then rechecks the flags against the new token.
     */
    private void recoverEarlyPurchases(boolean firstLaunch) {
        List<Purchase> listSubs = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();

        if (listSubs.size() > 0) {
            for (Purchase purchase : listSubs) {
                SubscriptionSettings.saveSubscriptionsToken(mActivity,
                        purchase.getSku(), purchase.getPurchaseToken());
                Log.d(TAG, "Save item: " + purchase.getSku());
            }
            if (!firstLaunch)
                Toast.makeText(mActivity, R.string.toast_recovering_subs_ok, Toast.LENGTH_SHORT).show();
        } else {
            if (!firstLaunch)
                Toast.makeText(mActivity, R.string.toast_none_purchase, Toast.LENGTH_SHORT).show();
        }
        // recheck sub
        checkSubscription();
    }

    /**
     * When the client is not ready, the step runs only if setup reports OK; any other code is
     * logged and the step is dropped. A disconnect is only logged too, so the caller gets no
     * signal and has to call again to retry.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponse) {
                    if (billingResponse == BillingClient.BillingResponse.OK) {
                        Log.i(TAG, "onBillingSetupFinished() response: " + billingResponse);
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        Log.w(TAG, "onBillingSetupFinished() error code: " + billingResponse);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Log.w(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }
}
