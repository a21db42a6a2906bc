package com.talmelin.pixelart.lib.ux_category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talmelin.pixelart.lib.AppStart;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.SplashActivity;
import com.talmelin.pixelart.lib.dto.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CategoryActivityTest {

    /** An app that adds two "more apps" entries, at 2 and 5. */
    public static class MoreAppsStart extends SplashActivity {
        @Override
        public void init() {
            setApp_name(R.string.app_name);
            addMoreApp(2, R.string.exit_title, R.string.link_url_a, R.drawable.fq_1);
            addMoreApp(5, R.string.title_faq, R.string.link_url_b, R.drawable.fq_2);
        }
    }

    public static CategoryActivity open(Intent start) {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, start).setup().get();
        AppStart.idle();
        // the FAQ that the first visit opens
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    public static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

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

        assertEquals(3, grid.getAdapter().getItemCount());
        assertCell(grid, 0, "Animals", false, true, false, false);
        assertCell(grid, 1, "Flowers", false, false, true, false);
        assertCell(grid, 2, "Space", true, false, false, true);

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

        assertEquals(5, grid.getAdapter().getItemCount());
        assertCell(grid, 0, "Animals", false, true, false, false);
        assertCell(grid, 1, "Exit", false, false, false, true);
        assertCell(grid, 2, "Flowers", false, false, true, false);
        assertCell(grid, 3, "Space", true, false, false, true);
        assertCell(grid, 4, "How to play", false, false, false, true);

        cell(grid, 4).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/apps/b", link.getDataString());
    }
}
