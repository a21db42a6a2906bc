/*
 * Reports whether the system has an active network by asking ConnectivityManager for the active
 * NetworkInfo, and logs the answer.
 */
package com.talmelin.pixelart.lib.subscription;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * Checking is network available before start tasks, that uses network
 */
public class NetworkChecker {
    private final static String TAG = "NetworkChecker";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Only the presence of an active NetworkInfo is checked, not its connected state; a
            // null ConnectivityManager returns false.
            boolean isNetAvailable = connectivityManager.getActiveNetworkInfo() != null;
            Log.d(TAG, "Network available " + isNetAvailable);
            return isNetAvailable;
        }
        return false;
    }

}
