/*
 * Tests the category screen as the app opens it. It covers the grid built from the pack's
 * categories and their badges, extra "more apps" cells placed among them, the top-bar menu, the
 * FAQ shown on the first visit, the rating banner and the exit dialog. Every case starts the app
 * through AppStart and opens CategoryActivity with the intent the splash started, so the screen
 * gets the same extras as in the app. Its static helpers are also used by the subscription tests.
 */
package com.talmelin.pixelart.lib.ux_category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talmelin.pixelart.lib.AppStart;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.SplashActivity;
import com.talmelin.pixelart.lib.dto.Item;
import com.talmelin.pixelart.lib.fivestarslibrary.FiveStarsDialogTest;
import com.talmelin.pixelart.lib.ux_faq.FaqActivity;
import com.talmelin.pixelart.lib.ux_pay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen lays out every cell of a five-item grid, which cell needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CategoryActivityTest {

    /** An app that adds two "more apps" entries, at 2 and 5. */
    public static class MoreAppsStart extends SplashActivity {
        @Override
        public void init() {
            setApp_name(R.string.app_name);
            // Positions count from one in the final grid: with three categories, 2 lands at index
            // 1 and 5 at index 4, for five cells in all.
            addMoreApp(2, R.string.exit_title, R.string.link_url_a, R.drawable.fq_1);
            addMoreApp(5, R.string.title_faq, R.string.link_url_b, R.drawable.fq_2);
        }
    }

    public static CategoryActivity open(Intent start) {
        // Built from the splash's intent and then drained, so the grid and the first-visit work
        // are done before it is returned.
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, start).setup().get();
        AppStart.idle();
        // the FAQ that the first visit opens
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    public static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // would throw here.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Checks the title and, for each of the four badges, whether it is visible.
     */
    private static void assertCell(RecyclerView grid, int position, String title, boolean vip,
                                   boolean isNew, boolean upd, boolean ngm) {
        View cell = cell(grid, position);
        assertEquals(title, ((TextView) cell.findViewById(R.id.item_title)).getText().toString());
        assertEquals(vip, cell.findViewById(R.id.item_vip).getVisibility() == View.VISIBLE);
        assertEquals(isNew, cell.findViewById(R.id.item_new).getVisibility() == View.VISIBLE);
        assertEquals(upd, cell.findViewById(R.id.item_update).getVisibility() == View.VISIBLE);
        assertEquals(ngm, cell.findViewById(R.id.item_new_game).getVisibility() == View.VISIBLE);
    }

    @Test
    public void gridShowsThePackedCategoriesAndATapOpensItsPictures() {
        CategoryActivity activity = open(AppStart.start());
        RecyclerView grid = activity.findViewById(R.id.category_recycler);

        // One cell for each category in data_json: Animals, Flowers, Space.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertCell(grid, 0, "Animals", false, true, false, false);
        assertCell(grid, 1, "Flowers", false, false, true, false);
        assertCell(grid, 2, "Space", true, false, false, true);

        // The tap passes the whole category to the picture list as a serializable Item.
        cell(grid, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageArrayActivity.class.getName(), next.getComponent().getClassName());
        Item item = (Item) next.getSerializableExtra(ImageArrayActivity.EX_ITEM);
        assertEquals("Flowers", item.name);
        assertEquals(3, item.image.size());
        assertEquals("p_rose", item.image.get(0).hash);
    }

    @Test
    public void moreAppsStandAtTheirPositionsAndOpenTheirLinks() {
        CategoryActivity activity = open(AppStart.start(MoreAppsStart.class));
        RecyclerView grid = activity.findViewById(R.id.category_recycler);

        // Three categories and two more-app entries.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertCell(grid, 0, "Animals", false, true, false, false);
        // More-app cells show only the new-game badge.
        assertCell(grid, 1, "Exit", false, false, false, true);
        assertCell(grid, 2, "Flowers", false, false, true, false);
        assertCell(grid, 3, "Space", true, false, false, true);
        assertCell(grid, 4, "How to play", false, false, false, true);

        // Tapping a more-app cell opens its link with a view intent instead of a picture list.
        cell(grid, 4).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/apps/b", link.getDataString());
    }

    public static String started(android.app.Activity activity) {
        // Throws if nothing was started, so a missing start fails the test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the top-bar menu as a tap does. */
    public static PopupMenu menu(android.app.Activity activity) {
        activity.findViewById(R.id.top_bar_menu).performClick();
        // The popup that the tap just created.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    public static void pick(PopupMenu menu, int id) {
        // Fails on a hidden item before acting, so an entry that should be hidden can't be picked
        // by mistake.
        assertTrue(menu.getMenu().findItem(id).isVisible());
        // Calls the listener directly rather than clicking the shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    @Test
    public void topBarMenuOpensFaqFacebookAndThePayScreen() {
        CategoryActivity activity = open(AppStart.start());
        PopupMenu menu = menu(activity);
        pick(menu, R.id.menu_faq);
        // started takes the FAQ start off the queue, so the check after the next pick sees only
        // the pay screen.
        assertEquals(FaqActivity.class.getName(), started(activity));
        // MainActivity sets no Facebook link
        pick(menu, R.id.menu_fb);
        assertEquals("Go to Facebook", ShadowToast.getTextOfLatestToast());
        pick(menu, R.id.menu_hide_ads);
        assertEquals(PayActivity.class.getName(), started(activity));
    }

    @Test
    public void faqOpensByItselfOnTheFirstVisitOnly() {
        Intent start = AppStart.start();
        // Built without open, so the FAQ start is not cleared and can be checked.
        CategoryActivity first = Robolectric.buildActivity(CategoryActivity.class, start).setup().get();
        assertEquals(FaqActivity.class.getName(), started(first));
        // Same intent, second visit: the first-visit mark outlives the first activity.
        CategoryActivity second = Robolectric.buildActivity(CategoryActivity.class, start).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void aRatingFromTheBannerHidesItFromThenOn() {
        Intent start = AppStart.start();
        CategoryActivity activity = open(start);
        View banner = activity.findViewById(R.id.custom_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The banner's dialog is found and rated the same way FiveStarsDialogTest does it.
        FiveStarsDialogTest.find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        // The rating sets this flag in the shared "sp key" preferences.
        assertTrue(activity.getSharedPreferences("sp key", Context.MODE_PRIVATE).getBoolean("is free 4 day", false));

        // A new screen on the same intent reads the flag and keeps the banner hidden.
        CategoryActivity again = open(start);
        assertEquals(View.GONE, again.findViewById(R.id.custom_banner).getVisibility());
    }

    @Test
    public void backAsksToExitAndOnlyTheExitButtonFinishes() {
        CategoryActivity activity = open(AppStart.start());
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave the app?", shadowOf(dialog).getMessage().toString());
        // Dismissing the dialog leaves the activity running.
        dialog.dismiss();
        assertFalse(activity.isFinishing());

        // The top-bar back arrow raises the same exit dialog.
        activity.findViewById(R.id.top_bar_back).performClick();
        // The negative button is the one that exits.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idle();
        assertTrue(activity.isFinishing());
    }
}
