/*
 * Drives the picture-list screen through Robolectric the way a user reaches it. openAnimals starts
 * the app, clicks the first category cell and builds ImageArrayActivity from the intent that click
 * recorded. Each test then clicks, long-presses or uses the top-bar menu, and reads back the next
 * started activity with its extras, or the preview files written under the external "color"
 * folder. The CategoryActivityTest helpers (open, cell, menu, pick, started) find and click views,
 * so both screens are reached and probed the same way.
 */
package com.talmelin.pixelart.lib.ux_category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;

import com.talmelin.pixelart.lib.AppStart;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.llib.FileCash;
import com.talmelin.pixelart.lib.ux_color.ColorActivity;
import com.talmelin.pixelart.lib.ux_faq.FaqActivity;
import com.talmelin.pixelart.lib.ux_pay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

/**
 * The tall window gives the RecyclerView room to lay out every cell that a test reaches by
 * position. Native graphics mode makes Bitmap pixels real values that can be written and read
 * back, which the colour checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageArrayActivityTest {

    /** The picture list of the first category, opened as the category screen opens it. */
    public static ImageArrayActivity openAnimals() {
        CategoryActivity categories = CategoryActivityTest.open(AppStart.start());
        RecyclerView grid = categories.findViewById(R.id.category_recycler);
        CategoryActivityTest.cell(grid, 0).performClick();
        // getNextStartedActivity hands over the intent the category click recorded. Building from
        // it carries that category's extras into the list screen, as a real start would.
        Intent next = shadowOf(categories).getNextStartedActivity();
        ImageArrayActivity activity = Robolectric.buildActivity(ImageArrayActivity.class, next).setup().get();
        AppStart.idle();
        return activity;
    }

    @Test
    public void vipOpensPayAndAnotherPictureOpensColouring() {
        ImageArrayActivity activity = openAnimals();
        RecyclerView list = activity.findViewById(R.id.category_recycler);

        // Position 2 holds a picture that needs payment, so its click starts PayActivity and not
        // the colouring screen.
        CategoryActivityTest.cell(list, 2).performClick();
        // Reading the next started activity also removes it, so the click below is checked on its
        // own intent and not on the pay one.
        assertEquals(PayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        CategoryActivityTest.cell(list, 1).performClick();
        Intent colour = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), colour.getComponent().getClassName());
        // Position 1 is p_fish. The colouring screen gets its id, its display name "Fish" and an
        // ad flag of true; the default false makes a missing extra fail the check.
        assertEquals("p_fish", colour.getStringExtra(ColorActivity.EX_COLOR_IMAGE_ID));
        assertEquals("Fish", colour.getStringExtra(ColorActivity.EX_COLOR_IMAGE_NAME));
        assertEquals(true, colour.getBooleanExtra(ColorActivity.EX_COLOR_IS_ADMOB, false));
    }

    @Test
    public void longPressThenClearDropsThatPicturesProgress() {
        ImageArrayActivity activity = openAnimals();
        RecyclerView list = activity.findViewById(R.id.category_recycler);
        // A solid red 20x20 bitmap is saved as painted progress for both p_cat and p_fish. This
        // lets the test show that clearing one picture leaves the other untouched.
        Bitmap painted = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        painted.eraseColor(Color.RED);
        new FileCash(activity).savePreview(painted, "p_cat");
        new FileCash(activity).savePreview(painted, "p_fish");

        // Cell 0 is p_cat. The long-press opens a PopupMenu, and the test fires that menu's
        // listener directly with the img_clear item instead of tapping through the menu UI.
        CategoryActivityTest.cell(list, 0).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.img_clear));
        AppStart.idle();

        // Previews are stored as <external files dir>/color/<image id>, one file per picture.
        File dir = new File(activity.getExternalFilesDir(null), "color");
        // rebound from the pack in grey
        assertFalse(BitmapFactory.decodeFile(new File(dir, "p_cat").getPath()).getPixel(0, 0) == Color.RED);
        // p_fish keeps its red pixel, so the clear only touches the picture that was long-pressed.
        assertEquals(Color.RED, BitmapFactory.decodeFile(new File(dir, "p_fish").getPath()).getPixel(0, 0));
    }

    @Test
    public void topBarMenuOpensFaqAndThePayScreen() {
        ImageArrayActivity activity = openAnimals();
        // The top-bar menu is opened once and two items are picked from that same menu. started
        // reads the class of each activity as it is launched, in turn.
        PopupMenu menu = CategoryActivityTest.menu(activity);
        CategoryActivityTest.pick(menu, R.id.menu_faq);
        assertEquals(FaqActivity.class.getName(), CategoryActivityTest.started(activity));
        CategoryActivityTest.pick(menu, R.id.menu_hide_ads);
        assertEquals(PayActivity.class.getName(), CategoryActivityTest.started(activity));
    }
}
