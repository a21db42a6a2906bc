/*
 * Abstract base activity that opens the app's private preferences in onCreate and gives subclasses
 * helpers for them, debug logging, opening a URL through ACTION_VIEW and the subscription check.
 * The preference helpers need super.onCreate to have run, since sp is null before it.
 */
package com.talmelin.pixelart.lib.ux;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.subscription.SubscriptionSettings;

@SuppressWarnings("WeakerAccess")
public abstract class BaseActivity extends AppCompatActivity {

    private final String TAG = "ART_APP";
    private SharedPreferences sp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences(Sp.SP_KEY, MODE_PRIVATE);
    }

    public SharedPreferences getSp() {
        return sp;
    }

    /**
     * The preference holds a string resource ID, not text; a missing key gives 0, which
     * getResources().getString rejects with an exception.
     */
    public String getSpString(String key) {
        return getResources().getString(sp.getInt(key, 0));
    }

    public String getSpStringSt(String key) {
        return sp.getString(key, "");
    }

    public void log(String s) {
        Log.d(TAG, s);
    }

    public void showLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public boolean isSubscription() {
        return SubscriptionSettings.isSubscriptionActive(this);
    }
}
