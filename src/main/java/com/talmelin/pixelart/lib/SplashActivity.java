/*
 * Base launch screen. onCreate first opens the packed asset archive through FcSingle. It then
 * calls the subclass's init(), whose setters and addMoreApp fill the fields, and writes those
 * fields to the preferences file named by Sp.SP_KEY. After a short wait on a background thread,
 * runAct starts CategoryActivity and finishes this screen. The order matters: init() must run
 * after moreApps exists and before anything is written.
 */
package com.talmelin.pixelart.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.talmelin.pixelart.lib.dto.MoreApp;
import com.talmelin.pixelart.lib.fs.FcSingle;
import com.talmelin.pixelart.lib.ux_category.CategoryActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

abstract public class SplashActivity extends AppCompatActivity {

    /**
     * Resource ID of the app name; 0 means init() never set it, which runAct treats as fatal.
     */
    private int app_name = 0;
    private int ad_key = 0;
    private int ad_bn = 0;
    private int ad_in = 0;
    private int ad_video = 0;
    private int facebook_url = 0;
    /**
     * Created just before init() runs, so addMoreApp only works from inside init() or later.
     */
    private List<MoreApp> moreApps;
    /**
     * Stays true unless the subclass calls setMoreAppUp(false).
     */
    private boolean moreAppUp = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The packed pictures and data_json, read by every screen after this one.
        FcSingle.init("pixelart.pack", getApplicationContext());
        moreApps = new ArrayList<>();
        // Every value written below comes from fields this call sets, so it must come before the
        // editor writes.
        init();
        Gson gson = new Gson();
        // Setters the subclass never called leave their ID at 0, and 0 is what gets stored.
        SharedPreferences.Editor editor = getSharedPreferences(Sp.SP_KEY, MODE_PRIVATE).edit();
        editor.putInt(Sp.SP_APP_NAME, app_name);
        editor.putInt(Sp.SP_ADS_APP_ID, ad_key);
        editor.putInt(Sp.SP_ADS_BANNER_ID, ad_bn);
        editor.putInt(Sp.SP_ADS_INTERSTITIAL_ID, ad_in);
        editor.putInt(Sp.SP_ADS_VIDEO, ad_video);
        editor.putInt(Sp.SP_FB_URL, facebook_url);
        editor.putBoolean(Sp.SP_MORE_APP_UP, moreAppUp);
        // Seeds the total to 3 only when the key is absent; an existing value, including 0, is
        // kept.
        if (getSharedPreferences(Sp.SP_KEY, MODE_PRIVATE).getInt(Sp.SP_TOTAL_POURING, -1) == -1)
            editor.putInt(Sp.SP_TOTAL_POURING, 3);
        // An empty list is stored as an empty string rather than as a JSON "[]".
        if (moreApps.size() != 0)
            editor.putString(Sp.SP_MORE_APPS, gson.toJson(moreApps));
        else
            editor.putString(Sp.SP_MORE_APPS, "");
        // commit writes synchronously, so the values are saved before the next screen starts.
        editor.commit();
        splashSleep();
    }

    private void splashSleep() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Runs off the main thread; onPostExecute then calls runAct back on the main
                    // thread about 100 ms later.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                runAct();
            }
        }.execute();
    }

    private void runAct() {
        // Fails hard when the subclass's init() never called setApp_name.
        if (app_name == 0) throw new RuntimeException("App is crashed");
        startActivity(new Intent(this, CategoryActivity.class));
        // finish removes the splash screen from the back stack, so Back from CategoryActivity does
        // not return here.
        finish();
    }

    /**
     * Called from onCreate after FcSingle.init; implementations call the setters and addMoreApp
     * here.
     */
    public abstract void init();

    public void setApp_name(int app_name) {
        this.app_name = app_name;
    }

    public void setAd_key(int ad_key) {
        this.ad_key = ad_key;
    }

    public void setAd_bn(int ad_bn) {
        this.ad_bn = ad_bn;
    }

    public void setAd_in(int ad_in) {
        this.ad_in = ad_in;
    }

    public void setAd_video(int ad_video) {
        this.ad_video = ad_video;
    }

    public void setFacebook_url(int facebook_url) {
        this.facebook_url = facebook_url;
    }

    public void setMoreAppUp(boolean moreAppUp) {
        this.moreAppUp = moreAppUp;
    }

    /**
     * Appends in call order, and position is stored as given rather than used for sorting.
     * Example: two calls produce a two-element JSON array under SP_MORE_APPS.
     */
    public void addMoreApp(int position, int rAppName, int rAppUrl, int rAppImage) {
        MoreApp moreApp = new MoreApp();
        moreApp.setPosition(position);
        moreApp.setrAppName(rAppName);
        moreApp.setrAppUrl(rAppUrl);
        moreApp.setrAppImage(rAppImage);
        moreApps.add(moreApp);
    }

}
