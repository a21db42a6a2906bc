/*
 * Runs the paint-by-number coloring screen. It loads a Pole for the given image id through
 * FileCash and hands it to ColorSurfaceView, then builds one numbered ColorCircleView per palette
 * color. Taps on the surface report colors back through ITouchPoint, and a color that
 * pole.testPixel accepts marks its circle fixed. Once every circle is fixed, the preview is saved
 * and ShareActivity replaces this screen. The pour tool spends a counter kept in shared
 * preferences, which starts at 3 and is refilled after a rewarded video; subscribers skip both the
 * counter and the ads.
 */
package com.talmelin.pixelart.lib.ux_color;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.llib.FileCash;
import com.talmelin.pixelart.lib.ux.BaseActivity;
import com.talmelin.pixelart.lib.ux_pay.PayActivity;
import com.talmelin.pixelart.lib.ux_share.ShareActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

public class ColorActivity extends BaseActivity implements View.OnClickListener, MyScaleListener {
    /**
     * Intent extra keys: the image id used as the FileCash key, the title shown in the top bar,
     * and whether to load an interstitial.
     */
    public static final String EX_COLOR_IMAGE_ID = "color image ID";
    public static final String EX_COLOR_IMAGE_NAME = "color image NAME";
    public static final String EX_COLOR_IS_ADMOB = "color is admob";

    // Core
    private ColorSurfaceView sView;
    private PouringView pouringView;
    private Pole pole;

    // ads
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    // gui
    private ImageView mScaleBtn;

    // colors
    private LinearLayout caColors;
    /**
     * Rebuilt on every onResume by circle(), in the same order as pole.colors.
     */
    private ArrayList<ColorCircleView> circleViews;

    private PenView penView;
    @SuppressWarnings("FieldCanBeLocal")
    private String imgHash, imgName;
    @SuppressWarnings("unused")
    private boolean onRestore = false;
    /**
     * penTouch mirrors the pen toggle passed to sView.setPen. isShare makes shareImage run at most
     * once per activity.
     */
    private boolean penTouch, isShare;
    private Boolean isAdmob;

    //////// Activity Life Cycle ///////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color);

        // core
        caColors = findViewById(R.id.ca_colors);
        penView = findViewById(R.id.ca_pen);
        pouringView = findViewById(R.id.ca_pouring);
        findViewById(R.id.ca_clear).setOnClickListener(this);
        findViewById(R.id.ca_pen).setOnClickListener(this);
        pouringView.setOnClickListener(this);

        // top bar
        findViewById(R.id.top_bar).setOnClickListener(this);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.top_bar_check).setOnClickListener(this);
        findViewById(R.id.top_bar_scale).setOnClickListener(this);
        findViewById(R.id.top_bar_menu).setVisibility(View.GONE);
        mScaleBtn = findViewById(R.id.top_bar_scale);
        mScaleBtn.setVisibility(View.VISIBLE);

        // vars
        penTouch = false;
        isShare = false;

        // getData
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null when there are
        // none and this line would then throw.
        this.imgHash = extras.getString(EX_COLOR_IMAGE_ID);
        this.imgName = extras.getString(EX_COLOR_IMAGE_NAME);
        // getBoolean gives false when the extra is absent, so no interstitial is loaded in that
        // case.
        this.isAdmob = extras.getBoolean(EX_COLOR_IS_ADMOB);
        ((TextView) findViewById(R.id.top_bar_title)).setText(imgName);

        // surface view
        initColorSurfaceView();

        // load image
        loadPole();

        // banner
        findViewById(R.id.color_banner).setVisibility(View.GONE);
        if (!isSubscription()) { // check subscription
            // init banner
            initBanner();

            // init video
            initVideo();

            if (isAdmob) {
                // init Inter..
                initInter();
            }
        } else {
            // Subscribers get the pour tool marked free, and spendPour never touches their
            // counter.
            pouringView.setIsFree(true);
        }
    }

    /**
     * Wires the surface to this activity. touchPoint marks a palette circle fixed once the pole
     * accepts that color, and touchPour asks spendPour whether a pour may go ahead.
     */
    private void initColorSurfaceView() {
        sView = findViewById(R.id.color_surface_view);
        sView.setScaleListener(this);
        sView.setiTouchPoint(new ColorSurfaceView.ITouchPoint() {
            // circleFixColor posts to the UI thread before touching the circle views.
            @Override public void touchPoint(int c) {
                if (pole.testPixel(c))
                    circleFixColor(c);
            }
            @Override public boolean touchPour() { return spendPour(); }
        });
    }

    /**
     * Any exception while building or loading the banner is printed, and the slot is hidden again.
     */
    private void initBanner() {
        try {
            mAdView = new AdView(this);
            // The ad unit id is read from preferences through getSpString.
            mAdView.setAdUnitId(getSpString(Sp.SP_ADS_BANNER_ID));
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdListener(new AdListener() {
                @Override public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                        log("ERROR_CODE_INTERNAL_ERROR");
                    else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST)
                        log("ERROR_CODE_INVALID_REQUEST");
                    else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
                        log("ERROR_CODE_NETWORK_ERROR");
                    else if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
                        log("ERROR_CODE_NO_FILL");
                    else
                        log("XZ error");
                }
                @Override public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    findViewById(R.id.color_banner).setVisibility(View.VISIBLE);
                }
            });
            ((FrameLayout) findViewById(R.id.color_banner)).addView(mAdView);

            AdRequest mAdRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.ads_test))
                    .build();
            mAdView.loadAd(mAdRequest);

        } catch (Exception e) {
            e.printStackTrace();
            findViewById(R.id.color_banner).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the interstitial up front so that onBackPressed can show it. If construction throws,
     * mInterstitialAd may stay null, which onBackPressed checks for.
     */
    private void initInter() {
        getSp().getInt(Sp.SP_INTER_INC, 0);

        try {
            // Create the interstitial.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getSpString(Sp.SP_ADS_INTERSTITIAL_ID));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override public void onAdClosed() {
                    ColorActivity.this.log("Close AD");
                }
                @Override public void onAdFailedToLoad(int errorCode) {// Code to be executed when an ad request fails.
                    if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                        log("ERROR_CODE_INTERNAL_ERROR");
                    else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST)
                        log("ERROR_CODE_INVALID_REQUEST");
                    else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
                        log("ERROR_CODE_NETWORK_ERROR");
                    else if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
                        log("ERROR_CODE_NO_FILL");
                    else
                        log("XZ error");
                }
            });

            // Load ads into Interstitial Ads
            AdRequest mAdRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.ads_test))
                    .build();
            mInterstitialAd.loadAd(mAdRequest);

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Closing a video always queues the next one, and only a completed video refills pours,
     * through resetPour.
     */
    private void initVideo() {
        // video listener
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override public void onRewardedVideoAdLoaded() { }
            @Override public void onRewardedVideoAdOpened() { }
            @Override public void onRewardedVideoStarted() { }
            @Override public void onRewardedVideoAdClosed() { loadVideo(); }
            @Override public void onRewarded(RewardItem reward) { }
            @Override public void onRewardedVideoAdLeftApplication() { }
            @Override public void onRewardedVideoAdFailedToLoad(int errorCode) { }
            @Override public void onRewardedVideoCompleted() { resetPour(); }
        });
        loadVideo();
    }

    /**
     * Uses the same preferences file, key and value as spendPour's default. So a refill puts the
     * user back to the starting count of 3.
     */
    private void resetPour() {
        getSharedPreferences(Sp.SP_KEY, Context.MODE_PRIVATE)
                .edit()
                .putInt(Sp.SP_TOTAL_POURING, 3)
                .commit();
        pouringView.setTotal(3);
        pouringView.invalidate();
    }

    /**
     * Runs at setup and after each close, so that onClickPourDialog finds a loaded video when one
     * is available.
     */
    private void loadVideo() {
        String id = getSpString(Sp.SP_ADS_VIDEO);
        mRewardedVideoAd.loadAd(id, new AdRequest.Builder().addTestDevice(getResources().getString(R.string.ads_test)).build());
    }

    /**
     * Reads the pole for imgHash and hands it to the surface; sView must already be set.
     */
    public void loadPole() {
        pole = new FileCash(this).readPoleFromId(imgHash);
        sView.setPole(pole);
    }

    @Override
    protected void onResume() {
        super.onResume();
        circle();

        if (!isSubscription()) mRewardedVideoAd.resume(this);

        // The first resume only sets the flag. Later resumes forward to sView.onResume, pairing
        // with the sView.onPause in onPause.
        if (!onRestore) onRestore = true;
        else sView.onResume();
    }

    /**
     * Circles are square, sized from the height of ca_h, and numbered from 1 in pole.colors order.
     * Colors the pole already accepts start out fixed and show an X.
     */
    private void circle() {
        circleViews = new ArrayList<>();
        // drop circles added by a previous resume
        caColors.removeAllViews();
        ViewGroup.LayoutParams lp = findViewById(R.id.ca_h).getLayoutParams();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lp.height, lp.height);

        int i = 1;
        for (Integer c : pole.colors) {
            ColorCircleView circleView = new ColorCircleView(this);
            circleView.setLayoutParams(params);
            circleView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { onClickCircle(v); } });
            circleView.setVal(i++, c);
            circleViews.add(circleView);
            caColors.addView(circleView);

            if (pole.testPixel(c)) circleView.setFix(true);
        }
    }

    /**
     * Any circle tap leaves pour mode. A tap on a fixed circle does nothing more, and otherwise
     * that circle becomes the only active one and sets the drawing color.
     */
    private void onClickCircle(View view) {
        pouringActive(false);

        ColorCircleView cv = (ColorCircleView) view;
        if (cv.isFix()) return;

        for (ColorCircleView circleView : circleViews) {
            circleView.setActive(false);
        }
        cv.setActive(true);
        sView.setColor(cv.getColor());

        // In pen mode the pen icon follows the chosen color.
        if (penTouch) penView.setColor(cv.getColor());

    }

    private void circleFixColor(final int color) {
        runOnUiThread(new Runnable() {
            @Override public void run() { circleFixColorR(color); }
        });
    }

    /**
     * Fixes every circle with this color, and isEnd stays true only when no circle is left
     * unfixed. An empty palette therefore goes straight to sharing.
     */
    private void circleFixColorR(int color) {
        boolean isEnd = true;
        for (ColorCircleView cv : circleViews) {
            if (cv.getColor() == color) cv.setFix(true);
            if (!cv.isFix()) isEnd = false;
        }

        if (isEnd) shareImage();
    }

    @Override
    protected void onPause() {
        super.onPause();

        sView.onPause();
        // The preview is saved on every pause, so progress survives leaving the screen.
        new FileCash(this).savePreview(pole.preview, imgHash);

        if (!isSubscription()) mRewardedVideoAd.pause(this);
    }

    //////// Click /////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Every click leaves pour mode first; the ca_pouring branch then turns it back on.
        pouringActive(false);
        if (id == R.id.ca_clear) {
            for (ColorCircleView circleView : circleViews) {
                circleView.setActive(false);
            }
            // -1 stands for no color selected; the pen branch tests for it.
            sView.setColor(-1);

        } else if (id == R.id.top_bar_back) {
            onBackPressed();

        } else if (id == R.id.top_bar_check) {
            shareImage();

        } else if (id == R.id.top_bar_scale) {
            // Toggles between the two zoom extremes, and the icon shows which action comes next.
            if (sView.isScaled()) {
                sView.scaleToMin();
                mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
            } else {
                sView.scaleToMax();
                mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit));
            }

        } else if (id == R.id.ca_pen) {
            penTouch = !penTouch;
            int c = sView.getColor();
            // With the pen on, the icon takes the current color unless none is selected. With it
            // off, the icon returns to black.
            if (penTouch) {
                if (c != -1) penView.setColor(c);
            } else {
                penView.setColor(Color.BLACK);
            }
            sView.setPen(penTouch);

        } else if (id == R.id.ca_pouring) {
            pouringActive(true);

        }
    }

    /**
     * Entering pour mode clears every active circle and paints the pen icon black. Leaving it only
     * switches off the surface flag and the pour icon.
     */
    private void pouringActive(boolean isPour) {
        if (!isPour) {
            sView.setPouring(false);
            pouringView.setActive(false);

        } else {
            sView.setPouring(true);
            pouringView.setActive(true);

            for (ColorCircleView cv : circleViews) {
                cv.setActive(false);
            }
            penView.setColor(Color.BLACK);

            if (!isSubscription()) { // check subscription
                SharedPreferences sp = getSharedPreferences(Sp.SP_KEY, Context.MODE_PRIVATE);
                int total = sp.getInt(Sp.SP_TOTAL_POURING, 3);
                // With no pours left, the dialog appears as soon as pour mode opens. Pour mode
                // still stays on, and spendPour refuses each pour.
                if (total <= 0) { // if video show..
                    PouringDialog pouringDialog = new PouringDialog(this, new View.OnClickListener() {
                        @Override public void onClick(View v) { onClickPourDialog(v.getId()); } });
                    pouringDialog.show();
                }
            }
        }
    }

    /**
     * Returns whether a pour may go ahead. For example, a stored 1 becomes 0, which is saved and
     * returns true. A stored 0 becomes -1, nothing is written, the refill dialog opens and false
     * is returned. Subscribers always get true, and their counter is never touched.
     */
    private boolean spendPour() {
        if (isSubscription()) return true; // check subscription
        SharedPreferences sp = getSharedPreferences(Sp.SP_KEY, Context.MODE_PRIVATE);
        int total = sp.getInt(Sp.SP_TOTAL_POURING, 3);
        total--;
        if (total >= 0) { // if has pour cnt
            getSharedPreferences(Sp.SP_KEY, Context.MODE_PRIVATE)
                    .edit().putInt(Sp.SP_TOTAL_POURING, total).commit();
            pouringView.setTotal(total);
            // The invalidate is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override public void run() { pouringView.invalidate(); }
            });
            return true;
        } else { // if vidoe show..
            PouringDialog pouringDialog = new PouringDialog(this, new View.OnClickListener() {
                @Override public void onClick(View v) { onClickPourDialog(v.getId()); } });
            pouringDialog.show();
            return false;
        }
    }

    private void onClickPourDialog(int id) {
        if (id == R.id.pour_video) {
            // When no video has loaded yet, the tap does nothing.
            if (mRewardedVideoAd.isLoaded()) mRewardedVideoAd.show();

        } else if (id == R.id.pour_sub) {
            startActivity(new Intent(this, PayActivity.class));

        } else if (id == R.id.pour_close) {
        }
    }

    /**
     * The isShare guard stops a completion and a check-button tap from each starting
     * ShareActivity. The preview is saved before finish so that the share screen reads the final
     * state.
     */
    private void shareImage() {
        if (!isShare) {
            isShare = true;
            new FileCash(this).savePreview(pole.preview, imgHash);

            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra(ShareActivity.EX_IMAGE_ID, imgHash);
            intent.putExtra(ShareActivity.EX_IMAGE_NAME, imgName);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Keeps the scale button icon in step with zoom changes made by gestures on the surface.
     */
    @Override
    public void onScale() { if (!sView.isScaled()) {
            mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
        } else {
            mScaleBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit));
        }
    }

    @Override
    public void onBackPressed() {
        // A loaded interstitial is shown before the normal back handling finishes the activity.
        if (!isSubscription()) {
            // Show Ads... !!!
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // mRewardedVideoAd is assigned only in the non-subscriber path of onCreate, so the same
        // test guards it here.
        if (!isSubscription()) mRewardedVideoAd.destroy(this);
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

}
