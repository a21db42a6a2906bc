/*
 * Second-level screen that lists the pictures of one category, received as an Item extra, in the
 * same two-column grid layout as the category screen. readJson expands the Item's image list into
 * items before the adapter is built. Tapping a free picture opens ColorActivity with its ID and
 * name, tapping a locked one opens PayActivity, and a long press offers to clear that picture's
 * saved preview. onResume rebinds the grid so previews are reread from the file cache after
 * returning.
 */
package com.talmelin.pixelart.lib.ux_category;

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
import com.talmelin.pixelart.lib.dto.ImageHash;
import com.talmelin.pixelart.lib.dto.Item;
import com.talmelin.pixelart.lib.llib.BarMenu;
import com.talmelin.pixelart.lib.llib.FileCash;
import com.talmelin.pixelart.lib.ux.BaseActivity;
import com.talmelin.pixelart.lib.ux_color.ColorActivity;
import com.talmelin.pixelart.lib.ux_faq.FaqActivity;
import com.talmelin.pixelart.lib.ux_pay.PayActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class ImageArrayActivity extends BaseActivity implements RVAdapter.ItemClickListener, View.OnClickListener,
        BarMenu.OnItemClick {

    public static final String EX_ITEM = "extra item";

    private Item item;
    private List<Item> items;
    private RecyclerView rv;
    private BarMenu barMenu, clearMenu;
    /**
     * Index of the last long-pressed tile; set in onLongClick and read when the clear menu item is
     * chosen, since that callback gets no position.
     */
    private int clearPosition;
    private AdView mAdView;
    private RVAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        // The rating banner from the shared layout is never shown on this screen.
        findViewById(R.id.custom_banner).setVisibility(View.GONE);

        barMenu = new BarMenu(this, R.menu.top_bar_menu);
        barMenu.setOnItemClick(this);

        clearPosition = 0;

        // readJson depends on item, so the extra must be read first.
        item = (Item) getIntent().getExtras().getSerializable(EX_ITEM);

        items = new ArrayList<>();

        // Runs before the adapter is created so the first layout already has all rows.
        readJson();

        rv = findViewById(R.id.category_recycler);
        GridLayoutManager catLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        rv.setLayoutManager(catLayoutManager);
        rv.setHasFixedSize(true);
        // false reaches PreviewImageView.setImageId as isColor for every picture preview, unlike
        // the true used by CategoryActivity.
        adapter = new RVAdapter(items, this, false);
        rv.setAdapter(adapter);
        adapter.setmClickListener(this);


        ((TextView) findViewById(R.id.top_bar_title)).setText(item.name);
        findViewById(R.id.top_bar_check).setVisibility(View.GONE);
        findViewById(R.id.top_bar_menu).setOnClickListener(this);
        findViewById(R.id.top_bar_back).setOnClickListener(this);

        clearMenu = new BarMenu(this, R.menu.image_clean_menu);
        clearMenu.setOnItemClick(new BarMenu.OnItemClick() {
            @Override
            public boolean onItemClick(MenuItem item, int id) {
                // clearPosition was set by onLongClick just before this menu opened.
                if (id == R.id.img_clear) {
                    clearItemImage();
                }
                return false;
            }
        });

        // initAds runs last here; barMenu, which it may change, already exists.
        initAds();
    }

    /**
     * Same banner setup as CategoryActivity, with the banner ID resource resolved inline the way
     * getSpString does it; a missing preference throws, is caught, and leaves the banner hidden.
     */
    private void initAds() {
        findViewById(R.id.category_banner).setVisibility(View.GONE);
        if (!isSubscription()) {
            try {
                mAdView = new AdView(this);
                String banner = getResources().getString(getSp().getInt(Sp.SP_ADS_BANNER_ID, 0));
                mAdView.setAdUnitId(banner);

                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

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

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.top_bar_back) {
            onBackPressed();
        } else if (id == R.id.top_bar_menu) {
            barMenu.showMenu(view);
        }
    }

    @Override
    public boolean onItemClick(MenuItem item, int id) {
        if (id == R.id.menu_faq) {
            Intent intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.menu_fb) {
            // Here the menu_fb item only shows a toast; no link is opened.
            Toast.makeText(this, "Go to Facebook", Toast.LENGTH_LONG).show();
            return true;
        }
        if (id == R.id.menu_hide_ads) {
            Intent intent = new Intent(this, PayActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    private void readJson() {

        boolean subscribed = isSubscription();

        List<ImageHash> list = item.image;
        for (ImageHash imageHash : list) {
            Item i = new Item();

            i.imageId = imageHash.hash;
            i.name = imageHash.name;
            // Subscribers see every picture unlocked; otherwise each keeps the vip flag from its
            // ImageHash.
            i.vip = subscribed ? false : imageHash.vip;

            items.add(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds every tile so PreviewImageView reloads previews that may have changed while
        // another screen was on top.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Locked pictures go to PayActivity. EX_COLOR_IS_ADMOB is false for positions 0, 3, 6 and so
     * on and true for the rest; position 4 gives 4 % 3 = 1, so true.
     */
    @Override
    public void onItemClick(View view, int position) {
        Item i = items.get(position);

        if (i.vip) {
            startActivity(new Intent(this, PayActivity.class));
        } else {
            Intent intent = new Intent(this, ColorActivity.class);
            intent.putExtra(ColorActivity.EX_COLOR_IS_ADMOB, position % 3 != 0);
            intent.putExtra(ColorActivity.EX_COLOR_IMAGE_ID, i.imageId);
            intent.putExtra(ColorActivity.EX_COLOR_IMAGE_NAME, i.name);
            startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View view, int position) {

        clearPosition = position;
        clearMenu.showMenu(view);

        // Returning true consumes the long press, so no click follows and ColorActivity does not
        // open.
        return true;
    }

    /**
     * Deletes the cached preview of the long-pressed picture through FileCash, then rebinds so its
     * tile reloads from the cache.
     */
    private void clearItemImage() {

        Item i = items.get(clearPosition);
        if (i == null) return;

        FileCash fileCash = new FileCash(this);
        fileCash.removePreview(i.imageId);

        adapter.notifyDataSetChanged();
    }
}
