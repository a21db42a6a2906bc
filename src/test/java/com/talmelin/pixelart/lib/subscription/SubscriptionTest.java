/*
 * Covers the subscription flow end to end. The pay screen buys and restores against the purchases
 * listed in BillingClient.testPurchases. The saved expiry decides, each time the pay screen opens,
 * whether the subscription stays on. The tests also compare what a subscriber and other users see
 * on the category grid, picture list and colouring screen. SubscriptionSettings is the state every
 * step reads and writes, so most checks look there after a click. The tall screen qualifier keeps
 * every grid cell laid out, so cells can be fetched by position.
 */
package com.talmelin.pixelart.lib.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talmelin.pixelart.lib.AppStart;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.ux_category.CategoryActivity;
import com.talmelin.pixelart.lib.ux_category.CategoryActivityTest;
import com.talmelin.pixelart.lib.ux_category.ImageArrayActivity;
import com.talmelin.pixelart.lib.ux_category.ImageArrayActivityTest;
import com.talmelin.pixelart.lib.ux_color.ColorActivity;
import com.talmelin.pixelart.lib.ux_color.ColorActivityTest;
import com.talmelin.pixelart.lib.ux_color.ColorSurfaceView;
import com.talmelin.pixelart.lib.ux_pay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void emptyTheStore() {
        // testPurchases is static, so without clearing, one test's purchases would reach the next.
        BillingClient.testPurchases.clear();
    }

    private PayActivity pay() {
        return Robolectric.buildActivity(PayActivity.class).setup().get();
    }

    private void assertToast(int text) {
        assertEquals(context.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payScreenBuysNothingUnpaidThenBuysAndRestoresWhatTheStoreHas() {
        PayActivity pay = pay();
        // The store list is still empty, so buying the week plan fails with the generic error.
        pay.findViewById(R.id.week_btn).performClick();
        assertEquals("Sorry, some purchase error", ShadowToast.getTextOfLatestToast());
        // The member button restores; with no purchases it reports that there is none and leaves
        // the subscription off.
        pay.findViewById(R.id.member_btn).performClick();
        assertToast(R.string.toast_none_purchase);
        assertFalse(SubscriptionSettings.isSubscriptionActive(context));

        BillingClient.testPurchases.add(new Purchase(SubscriptionManager.YEAR_SKU, "token-y"));
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no network, the year purchase stops at the network check even though the store now
        // lists a year purchase; the online info is kept so it can be put back later.
        shadowOf(network).setActiveNetworkInfo(null);
        pay.findViewById(R.id.year_btn).performClick();
        assertToast(R.string.no_network);
        assertFalse(SubscriptionSettings.isSubscriptionActive(context));

        // A fresh pay screen; the month purchase then joins the year one in the store list.
        pay = pay();
        BillingClient.testPurchases.add(new Purchase(SubscriptionManager.MONTH_SKU, "token-m"));
        shadowOf(network).setActiveNetworkInfo(online);
        pay.findViewById(R.id.month_btn).performClick();
        assertToast(R.string.subs_is_ready);
        // The token and the SKU of the bought plan are both saved.
        assertEquals("token-m", SubscriptionSettings.getSubscriptionToken(context));
        assertEquals(SubscriptionManager.MONTH_SKU, SubscriptionSettings.getSubscriptionId(context));
        assertTrue(SubscriptionSettings.isSubscriptionActive(context));
        // Buying hands over to the category screen and closes the pay screen.
        assertEquals(CategoryActivity.class.getName(), CategoryActivityTest.started(pay));
        assertTrue(pay.isFinishing());

        // An outdated week token is saved so that the restore below has something to replace.
        SubscriptionSettings.saveSubscriptionsToken(context, SubscriptionManager.WEEK_SKU, "old");
        pay().findViewById(R.id.member_btn).performClick();
        assertToast(R.string.toast_recovering_subs_ok);
        // The restore puts token-m from the store list in place of the saved token.
        assertEquals("token-m", SubscriptionSettings.getSubscriptionToken(context));
    }

    @Test
    public void theSavedExpiryResumesOrEndsTheSubscriptionWhenThePayScreenOpens() {
        // AsyncTasks run in place, so the check made on opening finishes within setup and the idle
        // that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long hour = 3600_000L;
        SubscriptionSettings.saveSubscriptionsToken(context, SubscriptionManager.WEEK_SKU, "token-w");
        // Expiry an hour ahead: the subscription stays on after the pay screen opens.
        SubscriptionSettings.saveSubsInfo(context, false, System.currentTimeMillis() + hour, false);
        // the check with Google's server runs too, and ends in its own catch without credentials
        pay();
        AppStart.idle();
        assertTrue(SubscriptionSettings.isSubscriptionActive(context));

        // Expiry an hour past with the first flag true: the subscription is still active, which
        // the assertion message calls renewing.
        SubscriptionSettings.saveSubsInfo(context, true, System.currentTimeMillis() - hour, true);
        pay();
        assertTrue("renewing", SubscriptionSettings.isSubscriptionActive(context));

        // The same past expiry with the first flag false: opening the pay screen ends the
        // subscription.
        SubscriptionSettings.saveSubsInfo(context, false, System.currentTimeMillis() - hour, true);
        pay();
        assertFalse(SubscriptionSettings.isSubscriptionActive(context));
    }

    private static View cellVip(RecyclerView grid, int position) {
        // The vip badge of the cell at a position; cell needs that position laid out.
        return CategoryActivityTest.cell(grid, position).findViewById(R.id.item_vip);
    }

    @Test
    public void aSubscriberHasNoAdsNoVipLocksNoHideAdsAndFreePours() {
        // The subscription is switched on before the app starts, so every screen opened below sees
        // it.
        SubscriptionSettings.saveSubscription(context, true);
        CategoryActivity categories = CategoryActivityTest.open(AppStart.start());
        assertEquals(View.GONE, categories.findViewById(R.id.category_banner).getVisibility());
        assertEquals(View.GONE, categories.findViewById(R.id.custom_banner).getVisibility());
        // Position 2 is Space, the category shown with a vip badge to other users.
        assertEquals(View.GONE, cellVip(categories.findViewById(R.id.category_recycler), 2).getVisibility());
        assertFalse(CategoryActivityTest.menu(categories).getMenu().findItem(R.id.menu_hide_ads).isVisible());

        ImageArrayActivity list = ImageArrayActivityTest.openAnimals();
        assertEquals(View.GONE, list.findViewById(R.id.category_banner).getVisibility());
        assertEquals(View.GONE, cellVip(list.findViewById(R.id.category_recycler), 2).getVisibility());

        // Opens the third picture of Animals for colouring.
        ColorActivity colour = ColorActivityTest.open(list, 2).get();
        assertEquals(View.GONE, colour.findViewById(R.id.color_banner).getVisibility());
        assertEquals(true, ColorActivityTest.field(colour.findViewById(R.id.ca_pouring), "isFree"));
        // Pouring is switched on and the surface tapped: the pour count stays at the 3 seeded at
        // start because the pour is free, and the tap still leaves an entry in pins.
        colour.findViewById(R.id.ca_pouring).performClick();
        ColorActivityTest.tap((ColorSurfaceView) colour.findViewById(R.id.color_surface_view), 10, 10);
        assertEquals(3, ColorActivityTest.total(colour));
        assertFalse(((java.util.List<?>) ColorActivityTest.field(colour.findViewById(R.id.color_surface_view), "pins")).isEmpty());
    }

    @Test
    public void adsShowForOthersAndLeavingColouringShowsTheInterstitial() {
        // No subscription is saved here, so ads stay on.
        ImageArrayActivity list = ImageArrayActivityTest.openAnimals();
        ViewGroup banner = list.findViewById(R.id.category_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        ColorActivity colour = ColorActivityTest.open(list, 1).get();
        assertEquals(View.VISIBLE, colour.findViewById(R.id.color_banner).getVisibility());
        InterstitialAd interstitial = (InterstitialAd) ColorActivityTest.field(colour, "mInterstitialAd");
        // The interstitial is already loaded once the colouring screen is set up.
        assertTrue(interstitial.isLoaded());
        // Back shows the interstitial, which uses up the loaded ad, and then finishes the screen.
        colour.onBackPressed();
        assertFalse("shown", interstitial.isLoaded());
        assertTrue(colour.isFinishing());
    }
}
