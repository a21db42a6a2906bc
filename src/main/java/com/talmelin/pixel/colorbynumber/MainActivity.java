/*
 * Launcher screen that gives SplashActivity the app name and four other string resource IDs during
 * init().
 */
package com.talmelin.pixel.colorbynumber;

import com.talmelin.pixelart.lib.SplashActivity;

public class MainActivity extends SplashActivity {

    @Override
    public void init() {
        setApp_name(R.string.app_name);
        setAd_key(R.string.ad_key);
        setAd_bn(R.string.ad_bn);
        setAd_in(R.string.ad_int);
        setAd_video(R.string.ad_vidio);
    }
}
