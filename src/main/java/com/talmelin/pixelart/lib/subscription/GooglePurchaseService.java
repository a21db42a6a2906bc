/*
 * Queries the Google Play Developer API for the stored subscription and records its expiry,
 * auto-renew flag and active state in SubscriptionSettings. getSubscriptionsInfo starts an
 * AsyncTask whose background thread reads the subscription id and token from SubscriptionSettings,
 * fetches the SubscriptionPurchase and saves the result. Any exception on that path is printed and
 * nothing is saved. Publisher clients are built from a credentials JSON in the app's assets and
 * cached per package name.
 */
package com.talmelin.pixelart.lib.subscription;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.model.ProductPurchase;
import com.google.api.services.androidpublisher.model.SubscriptionPurchase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Does polling via googleApis
 */
class GooglePurchaseService {

    private Context mContext;

    GooglePurchaseService(Context context) {
        mContext = context;
    }

    /**
     * Returns at once; the lookup and the save happen later on the AsyncTask's background thread,
     * so the stored values are not yet updated when this call returns.
     */
    void getSubscriptionsInfo() {
        GetSubsAsync subsAsync = new GetSubsAsync(mContext);
        subsAsync.execute();
    }

    private class GetSubsAsync extends AsyncTask<Void, Void, Void> {

        private Context context;

        GetSubsAsync(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                SubscriptionPurchase subscription = getSubscription(context.getPackageName(),
                        SubscriptionSettings.getSubscriptionId(context),
                        SubscriptionSettings.getSubscriptionToken(context));

                boolean autoRenewing = subscription.getAutoRenewing();
                long expireTime = subscription.getExpiryTimeMillis();

                // The active flag comes from the server's expiry alone. For example, an expiry
                // 1000 ms before now saves the subscription as inactive even when autoRenewing is
                // true.
                if (expireTime < System.currentTimeMillis()) {
                    SubscriptionSettings.saveSubsInfo(context, autoRenewing, expireTime, false);
                } else {
                    SubscriptionSettings.saveSubsInfo(context, autoRenewing, expireTime, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; an
     * IOException yields null.
     */
    private String readCredentialsJson() {
        InputStream inputStream;
        try {
            inputStream = mContext.getAssets().open("google_auth_settings.json");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each GooglePurchaseService instance keeps its own cache, so a client is built once per
     * package name for that instance.
     */
    private final Map<String, AndroidPublisher> androidPublishers = new HashMap<String, AndroidPublisher>();

    /**
     * Builds a client on first use for a package from the credentials scoped to the Android
     * Publisher API, a NetHttpTransport and the Jackson JSON factory. If the credentials JSON
     * cannot be read, nothing is cached and this returns null; the callers then throw when they
     * dereference it, and doInBackground catches that.
     */
    private AndroidPublisher getPublisher(String packageName) throws Exception {
        if (!androidPublishers.containsKey(packageName)) {
            String json = readCredentialsJson();
            if (json != null) {
                InputStream jsonStream = new ByteArrayInputStream(json.getBytes(Charset.forName("UTF-8")));
                NetHttpTransport transport = new NetHttpTransport();
                GoogleCredential creds = GoogleCredential.fromStream(jsonStream).createScoped(
                        Collections.singleton("https://www.googleapis.com/auth/androidpublisher"));
                AndroidPublisher publisher = new AndroidPublisher.Builder(
                        transport, JacksonFactory.getDefaultInstance(), creds).build();
                androidPublishers.put(packageName, publisher);
            }
        }
        return androidPublishers.get(packageName);
    }

    private ProductPurchase getPurchase(String packageName, String productId,
                                        String token) throws Exception {
        AndroidPublisher publisher = getPublisher(packageName);
        return publisher.purchases().products().get(packageName, productId, token).execute();
    }

    /**
     * execute() makes a blocking network call, which here runs on the AsyncTask's background
     * thread; the id and token passed in are the ones read from SubscriptionSettings.
     */
    private SubscriptionPurchase getSubscription(String packageName,
                                                 String subscriptionId, String token) throws Exception {
        AndroidPublisher publisher = getPublisher(packageName);
        return publisher.purchases().subscriptions().get(packageName, subscriptionId, token)
                .execute();
    }

}
