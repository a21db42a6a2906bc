/*
 * Names the shared preferences file and the keys stored in it. SplashActivity writes the launch
 * settings under these keys, and FcSingle stores its cache version under SP_TMP_FILE_VER. Changing
 * a value orphans data saved by earlier runs.
 */
package com.talmelin.pixelart.lib;

public interface Sp {

    String SP_KEY = "sp key";
    String SP_APP_NAME = "app name";
    String SP_ADS_APP_ID = "ads app id";
    String SP_ADS_BANNER_ID = "ads banner id";
    String SP_ADS_INTERSTITIAL_ID = "ads interstitial id";
    String SP_ADS_VIDEO = "ads video";
    String SP_FB_URL = "sp fb url";
    String SP_MORE_APP_UP = "sp more app up";
    String SP_IS_FAQ = "is faq";
    String SP_MORE_APPS = "sp more apps";
    String SP_TMP_FILE_VER = "tmp file version";
    String SP_INTER_INC = "inter inc";
    String SP_IS_FREE5DAY = "is free 4 day";
    String SP_TOTAL_POURING = "total pouring";
    int sp_inter_inc_const = 5;
}
