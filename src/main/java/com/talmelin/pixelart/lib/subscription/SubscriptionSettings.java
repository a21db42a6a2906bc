/*
 * Stores subscription state in one private SharedPreferences file: the active flag, the SKU id and
 * purchase token, the expiry in milliseconds, the auto-renew flag and a first-launch flag. Each
 * accessor opens the preferences by name, and every writer uses commit, so the values are written
 * synchronously before the call returns. Only one id and token are kept, so saving another
 * subscription replaces the previous one.
 */
package com.talmelin.pixelart.lib.subscription;

import android.content.Context;
import android.content.SharedPreferences;

public class SubscriptionSettings {

    private final static String SETTINGS_NAME = "subs_settings";
    private final static String SUBS_ID = "subs_id";
    private final static String SUBSCRIPTION = "subscription";
    private final static String SUBS_TOKEN = "subs_token";
    private final static String SUBS_EXPIRE = "subs_expire";
    private final static String SUBS_RENEW = "subs_renew";
    private final static String FIRST_LAUNCH = "first_launch";


    /**
     * False when nothing has been stored yet.
     */
    public static boolean isSubscriptionActive(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(SUBSCRIPTION, false);
    }

    /**
     * Puts all three values in one edit and commits them together, so they change as a unit.
     */
    public static void saveSubsInfo(Context ctx, boolean isAutoRenewing, long expireTime, boolean isEnabled) {
        SharedPreferences.Editor settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).edit();

        settings.putBoolean(SUBS_RENEW, isAutoRenewing);
        settings.putLong(SUBS_EXPIRE, expireTime);
        settings.putBoolean(SUBSCRIPTION, isEnabled);
        settings.commit();
    }

    /**
     * Returns 0 when no expiry has been saved; checkSubscription then treats the subscription as
     * already expired.
     */
    public static long getSubsExpire(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(SUBS_EXPIRE, 0L);
    }

    public static boolean getSubsRenewing(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(SUBS_RENEW, false);
    }

    public static void saveSubscription(Context ctx, boolean enable) {
        SharedPreferences.Editor settings =
                ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).edit();
        settings.putBoolean(SUBSCRIPTION, enable);
        settings.commit();
    }

    public static String getSubscriptionId(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getString(SUBS_ID, null);
    }

    /**
     * Saving a token also sets the active flag to true, without touching the stored expiry or
     * renew flag.
     */
    public static void saveSubscriptionsToken(Context ctx, String id, String token) {
        SharedPreferences.Editor settings =
                ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).edit();
        settings.putString(SUBS_ID, id);
        settings.putString(SUBS_TOKEN, token);
        settings.putBoolean(SUBSCRIPTION, true);
        settings.commit();
    }

    /**
     * Null when no purchase has been saved, in which case checkSubscription skips all of its work.
     */
    public static String getSubscriptionToken(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getString(SUBS_TOKEN, null);
    }


    public static boolean isFirstLaunch(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so the first launch is reported until saveFirstLaunch stores a value.
        return settings.getBoolean(FIRST_LAUNCH, true);
    }

    public static void saveFirstLaunch(Context ctx, boolean enable) {
        SharedPreferences.Editor settings =
                ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).edit();
        settings.putBoolean(FIRST_LAUNCH, enable);
        settings.commit();
    }

}
