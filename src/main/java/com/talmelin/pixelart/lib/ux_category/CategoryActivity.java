/*
 * Grid screen of picture categories, two per row, with promoted-app tiles mixed in at configured
 * slots. onCreate decodes the promoted-app list from a JSON preference into moreApps, then
 * readJson merges it with the category list from the data_json file into items, which RVAdapter
 * shows. A category tap hands its Item to ImageArrayActivity, and a promoted tile opens its link.
 * Banner ads load only without a subscription, and rating through the custom banner sets a flag
 * that hides that banner on later launches.
 */
package com.talmelin.pixelart.lib.ux_category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.dto.Item;
import com.talmelin.pixelart.lib.dto.Modal;
import com.talmelin.pixelart.lib.dto.MoreApp;
import com.talmelin.pixelart.lib.fivestarslibrary.FiveStarsDialog;
import com.talmelin.pixelart.lib.fivestarslibrary.ReviewListener;
import com.talmelin.pixelart.lib.fs.FcSingle;
import com.talmelin.pixelart.lib.llib.BarMenu;
import com.talmelin.pixelart.lib.ux.BaseActivity;
import com.talmelin.pixelart.lib.ux_faq.FaqActivity;
import com.talmelin.pixelart.lib.ux_pay.PayActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class CategoryActivity extends BaseActivity implements RVAdapter.ItemClickListener, View.OnClickListener,
        BarMenu.OnItemClick {

    /**
     * Grid rows in display order, shared by reference with the adapter, so onItemClick indexes it
     * with the adapter position.
     */
    private List<Item> items;
    private RecyclerView rv;
    private List<Modal> modals;
    private BarMenu barMenu;
    /**
     * Promoted apps keyed by 1-based grid slot; readJson places them and onItemClick finds them
     * again through Item.urlId.
     */
    private HashMap<Integer, MoreApp> moreApps;
    private View banner;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        // The menu must exist before initAds, which hides its remove-ads entry for subscribers.
        barMenu = new BarMenu(this, R.menu.top_bar_menu);
        barMenu.setOnItemClick(this);

        initAds();

        ((TextView) findViewById(R.id.top_bar_title))
                .setText(getSp().getInt(Sp.SP_APP_NAME, 0));

        items = new ArrayList<>();
        moreApps = new HashMap<>();
        try {

            // An empty preference leaves moreApps empty, so the grid holds only categories; a
            // decoding failure is caught and logged and the screen still opens.
            if (!getSpStringSt(Sp.SP_MORE_APPS).equals("")) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<MoreApp>>() {
                }.getType();
                List<MoreApp> list = gson.fromJson(getSpStringSt(Sp.SP_MORE_APPS), type);

                for (MoreApp moreApp : list) {
                    // Entries sharing a position overwrite each other, so each slot holds at most
                    // one promoted app.
                    moreApps.put(moreApp.getPosition(), moreApp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // banner must be found before readJson, which hides it for subscribers.
        banner = findViewById(R.id.custom_banner);
        banner.setOnClickListener(this);

        if (getSp().getBoolean(Sp.SP_IS_FREE5DAY, false))
            banner.setVisibility(View.GONE);

        // Runs after moreApps is filled, because readJson checks it for every slot.
        readJson();

        rv = findViewById(R.id.category_recycler);
        GridLayoutManager catLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        rv.setLayoutManager(catLayoutManager);
        rv.setHasFixedSize(true);
        RVAdapter adapter = new RVAdapter(items, this, true);
        rv.setAdapter(adapter);
        adapter.setmClickListener(this);

        findViewById(R.id.top_bar_check).setVisibility(View.GONE);
        findViewById(R.id.top_bar_menu).setOnClickListener(this);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
    }

    /**
     * Starts the Mobile Ads SDK with the app ID resource named in preferences, then, unless
     * subscribed, adds a banner AdView to category_banner; subscribers instead lose the remove-ads
     * menu entry. Exceptions from missing IDs are caught so the screen opens without ads.
     */
    private void initAds() {
        try {
            MobileAds.initialize(this, getSpString(Sp.SP_ADS_APP_ID));
        } catch (Exception ignored) {

        }

        // The container stays collapsed until onAdLoaded, so no empty strip shows while loading or
        // after a failure.
        findViewById(R.id.category_banner).setVisibility(View.GONE);
        if (!isSubscription()) {
            try {
                mAdView = new AdView(this);
                String banner = getSpString(Sp.SP_ADS_BANNER_ID);

                mAdView.setAdUnitId(banner);

                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        // Failures only log a name for the SDK error code; the container stays
                        // hidden.
                        switch (errorCode) {
                            case 0: {
                                log("ERROR_CODE_INTERNAL_ERROR");
                                break;
                            }
                            case 1: {
                                log("ERROR_CODE_INVALID_REQUEST");
                                break;
                            }
                            case 2: {
                                log("ERROR_CODE_NETWORK_ERROR");
                                break;
                            }
                            case 3: {
                                log("ERROR_CODE_NO_FILL");
                                break;
                            }
                            default: {
                                log("XZ error");
                            }
                        }
                    }


                    @Override
                    public void onAdLoaded() {
                        findViewById(R.id.category_banner).setVisibility(View.VISIBLE);
                    }
                });

                FrameLayout container = findViewById(R.id.category_banner);
                container.addView(mAdView);

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getResources().getString(R.string.ads_test)).build();
                mAdView.loadAd(adRequest);

            } catch (Exception e) {
                findViewById(R.id.category_banner).setVisibility(View.GONE);
            }
        } else {
            barMenu.hideButton(R.id.menu_hide_ads);
        }
    }

    /**
     * Builds items by walking grid slots k from 1: a slot with a moreApps entry gets that promoted
     * tile, any other slot takes the next category i from data_json. With three categories and a
     * promoted app at slot 2, slots 1, 3 and 4 get categories 0, 1 and 2, slot 2 gets the app, and
     * slot 5 ends the loop. A promoted app whose slot lies beyond that end is never placed; an
     * IOException while reading leaves items empty.
     */
    private void readJson() {

        // 1 clears every category's vip mark, so subscribers see no locks.
        int subscribed = 0;

        if (isSubscription()) {
            banner.setVisibility(View.GONE);
            subscribed = 1;
        }

        Gson gson = new Gson();
        try {
            Type type = new TypeToken<List<Modal>>() {
            }.getType();
            String jsonString = new String(FcSingle.getInst().readFile("data_json"));

            modals = gson.fromJson(jsonString, type);

            // k is the grid position (1-based); "more apps" entries are inserted at their configured positions
            int k = 1;
            int i = 0;
            for (; ; ) {
                Item item = new Item();

                if (moreApps.get(k) == null) {

                    // The only exit: the first slot without a promoted app after all categories
                    // are used.
                    if (i >= modals.size()) break;

                    item.imageId = modals.get(i).hash;
                    item.name = modals.get(i).name;
                    item.image = modals.get(i).images;

                    item.vip = subscribed == 0 ? modals.get(i).vip : false;

                    item.isUrl = false;
                    // The sticker string sets at most one of the three badge flags; other values
                    // set none.
                    item._upd = "upd".equals(modals.get(i).sticker);
                    item._new = "new".equals(modals.get(i).sticker);
                    item._ngm = "ngm".equals(modals.get(i).sticker);

                    items.add(item);
                    i++;

                } else {
                    // Promoted tiles always show the ngm badge and carry a drawable icon instead
                    // of a cached preview; urlId keeps their slot for the lookup in onItemClick.
                    item.isUrl = true;
                    item._ngm = true;
                    item.icoId = moreApps.get(k).getrAppImage();
                    item.name = getString(moreApps.get(k).getrAppName());
                    item.urlId = moreApps.get(k).getPosition();

                    items.add(item);
                }
                k++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Promoted tiles open their URL string resource externally; category tiles pass the whole
     * Item, image list included, to ImageArrayActivity.
     */
    @Override
    public void onItemClick(View view, int position) {

        Item i = items.get(position);

        if (i.isUrl) {
            showLink(getResources().getString(moreApps.get(i.urlId).getrAppUrl()));
        } else {
            Intent intent = new Intent(this, ImageArrayActivity.class);
            intent.putExtra(ImageArrayActivity.EX_ITEM, i);
            startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View view, int position) {
        // Returning false leaves the long press unconsumed, so the tap is still delivered as a
        // normal click on release.
        return false;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.top_bar_back) {
            onBackPressed();
        } else if (id == R.id.top_bar_menu) {
            barMenu.showMenu(view);
        } else if (id == R.id.custom_banner) {
            showDialog();
        }
    }

    /**
     * Returns true for handled entries. The menu_fb link is a string resource ID in preferences;
     * if resolving or opening it throws, a toast is shown instead.
     */
    @Override
    public boolean onItemClick(MenuItem item, int id) {
        if (id == R.id.menu_faq) {
            Intent intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.menu_fb) {
            try {
                showLink(getSpString(Sp.SP_FB_URL));
            } catch (Exception e) {
                Toast.makeText(this, "Go to Facebook", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (id == R.id.menu_hide_ads) {
            Intent intent = new Intent(this, PayActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SP_IS_FAQ defaults to true, so the FAQ opens on the first resume only; commit stores
        // false synchronously, before this screen resumes again on return from the FAQ.
        if (getSp().getBoolean(Sp.SP_IS_FAQ, true)) {
            startActivity(new Intent(this, FaqActivity.class));
            getSp().edit().putBoolean(Sp.SP_IS_FAQ, false).commit();
        }
        if (getSp().getBoolean(Sp.SP_IS_FREE5DAY, false)) {
            ppShowDialog();
        }


    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    /**
     * super is not called, so back only opens the dialog; the activity finishes through its single
     * button, and dismissing the dialog keeps the screen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_msg));
        builder.setTitle(getString(R.string.exit_title));
        builder.setNegativeButton(getString(R.string.exit_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });

        builder.show();
    }

    private void exitApp() {
        finish();
    }

    /**
     * Shows the rating dialog immediately, with an upper bound of 4 passed to the library; a
     * review reported through the listener goes to saveRated.
     */
    private void showDialog() {

        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this, "feedback@mail.example");
        fiveStarsDialog.setRateText("Write a review of the app");
        fiveStarsDialog.setTitle("Rate app");
        fiveStarsDialog.setForceMode(false);
        fiveStarsDialog.setUpperBound(4);
        fiveStarsDialog.setNegativeReviewListener(null);
        fiveStarsDialog.setReviewListener(new ReviewListener() {
            @Override
            public void onReview(int stars) {
                saveRated(stars);
            }
        });
        fiveStarsDialog.showAfter(0);
    }

    /**
     * Any star count stores SP_IS_FREE5DAY, which hides the custom banner from the next onCreate
     * on and makes onResume call ppShowDialog.
     */
    private void saveRated(int stars) {
        getSp().edit().putBoolean(Sp.SP_IS_FREE5DAY, true).commit();
    }

    private void restartCategories() {
        startActivity(new Intent(this, CategoryActivity.class));
        finish();
    }

    private void ppShowDialog() {
    }
}
