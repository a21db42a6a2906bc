/*
 * Exercises the colouring screen end to end on the cat picture from the first category. openCat
 * reaches ColorActivity through the picture list and calls surfaceCreated by hand. Tests then tap
 * cells by mapping pole coordinates through the view's private matrix into screen points. Private
 * state (pole, matrix, pins) and the private pouring method are reached by reflection, and
 * renderPour steps the render loop frame by frame on the test thread. Free pours are read and set
 * in the "sp key" preferences under "total pouring". The static helpers are shared with
 * ColorSurfaceViewTest and other screens' tests.
 */
package com.talmelin.pixelart.lib.ux_color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmelin.pixelart.lib.AppStart;
import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.ux_category.CategoryActivityTest;
import com.talmelin.pixelart.lib.ux_category.ImageArrayActivity;
import com.talmelin.pixelart.lib.ux_category.ImageArrayActivityTest;
import com.talmelin.pixelart.lib.ux_share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorActivityTest {
    // p_cat: a field of GREEN (276 cells, number 1) around a circle of ORANGE (124 cells, number 2)
    static final int GREEN = Color.rgb(129, 199, 132);
    static final int ORANGE = Color.rgb(255, 87, 34);

    /**
     * Built on the first openCat call and reused by later calls in the same test. A second openCat
     * therefore clicks the same list and reads the same external files, which is what lets saved
     * progress be seen again.
     */
    private ImageArrayActivity list;

    /** Opens the cat from the picture list as the user does, with the surface created. */
    ActivityController<ColorActivity> openCat() {
        if (list == null) list = ImageArrayActivityTest.openAnimals();
        return open(list, 0);
    }

    /**
     * Clicks the cell at position and builds a set-up ColorActivity from the intent that click
     * recorded. It returns the controller, not the activity, so a caller can later drive pause,
     * stop and destroy.
     */
    public static ActivityController<ColorActivity> open(ImageArrayActivity list, int position) {
        RecyclerView pictures = list.findViewById(R.id.category_recycler);
        CategoryActivityTest.cell(pictures, position).performClick();
        ActivityController<ColorActivity> controller =
                Robolectric.buildActivity(ColorActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        AppStart.idle();
        ColorSurfaceView view = controller.get().findViewById(R.id.color_surface_view);
        // Robolectric's SurfaceView has no surface of its own
        view.surfaceCreated(view.getHolder());
        return controller;
    }

    /**
     * Looks only at fields declared on the owner's runtime class, so an inherited field is not
     * found. Any reflection failure is rethrown as AssertionError, so the test fails without every
     * caller handling checked exceptions.
     */
    public static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static float[] onScreen(ColorSurfaceView view, int x, int y) {
        // Adds 0.5 to aim at the centre of cell (x, y), then maps the point through the view's
        // matrix. For example, at scale 10 with no translation, cell (3, 0) becomes screen point
        // (35, 5).
        float[] point = {x + 0.5f, y + 0.5f};
        ((Matrix) field(view, "matrix")).mapPoints(point);
        return point;
    }

    static void touch(View view, int action, float[] point) {
        // Down time, event time and meta state are all 0. One fresh event is dispatched per call.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    /**
     * A DOWN then an UP at the same point, with no movement in between, makes a tap on a single
     * cell.
     */
    public static void tap(ColorSurfaceView view, int x, int y) {
        float[] point = onScreen(view, x, y);
        touch(view, MotionEvent.ACTION_DOWN, point);
        touch(view, MotionEvent.ACTION_UP, point);
    }

    /** The render loop's work, one frame a call, until the pour is applied and reported. */
    static void renderPour(ColorSurfaceView view) throws Exception {
        Method pouring = ColorSurfaceView.class.getDeclaredMethod("pouring", float.class);
        pouring.setAccessible(true);
        // do-while runs at least one frame, then keeps going until pins is empty, so the loop ends
        // only once every queued pour has been consumed. 0.016 s is roughly one frame at 60 frames
        // a second.
        do {
            pouring.invoke(view, 0.016f);
        } while (!((List<?>) field(view, "pins")).isEmpty());
    }

    static ColorCircleView circle(ColorActivity activity, int number) {
        // The circle for number n is child n - 1 of ca_colors, so circle numbers start at 1.
        return (ColorCircleView) ((LinearLayout) activity.findViewById(R.id.ca_colors)).getChildAt(number - 1);
    }

    public static int total(Context context) {
        // Returns -1 when the key was never written, which keeps "unset" apart from zero free
        // pours.
        return context.getSharedPreferences("sp key", Context.MODE_PRIVATE).getInt("total pouring", -1);
    }

    @Test
    public void paintingEveryCellMarksColoursDoneAndGoesToShare() {
        ColorActivity activity = openCat().get();
        ColorSurfaceView view = activity.findViewById(R.id.color_surface_view);
        Pole pole = (Pole) field(activity, "pole");

        // Two circles, with green as number 1 because it covers more cells than orange.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ca_colors)).getChildCount());
        assertEquals(1, (int) circle(activity, 1).getNum());
        assertEquals(GREEN, circle(activity, 1).getColor());
        assertEquals(ORANGE, circle(activity, 2).getColor());

        // Orange is selected and cell (10, 10) tapped before the scale button is pressed. At that
        // point the tap must leave the cell unpainted.
        circle(activity, 2).performClick();
        tap(view, 10, 10);
        assertNotEquals("no paint while the numbers are hidden", ORANGE, pole.preview.getPixel(10, 10));

        ImageView scale = activity.findViewById(R.id.top_bar_scale);
        // After the scale button the icon becomes ic_fullscreen_exit, and from then on taps paint.
        scale.performClick();
        assertEquals(R.drawable.ic_fullscreen_exit, shadowOf(scale.getDrawable()).getCreatedFromResId());
        // Goes from number 2 down to 1 so orange is finished first. The checks inside show that
        // finishing one colour fixes its circle and paints the cell, but does not end the screen.
        for (int number = 2; number >= 1; number--) {
            circle(activity, number).performClick();
            int colour = circle(activity, number).getColor();
            for (int y = 0; y < pole.height; y++)
                for (int x = 0; x < pole.width; x++)
                    if (pole.pixels[x + y * pole.width].origColor == colour) tap(view, x, y);
            assertTrue(circle(activity, number).isFix());
            if (number == 2) {
                assertEquals(ORANGE, pole.preview.getPixel(10, 10));
                assertFalse(activity.isFinishing());
            }
        }

        // Only after the last green cell is painted does the screen start ShareActivity with the
        // picture's id and name, and finish itself.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("p_cat", share.getStringExtra(ShareActivity.EX_IMAGE_ID));
        assertEquals("Cat", share.getStringExtra(ShareActivity.EX_IMAGE_NAME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void penDragPaintsEachCellAndClearTurnsCellsGreyUnlessTheColourIsDone() {
        ColorActivity activity = openCat().get();
        ColorSurfaceView view = activity.findViewById(R.id.color_surface_view);
        Pole pole = (Pole) field(activity, "pole");
        // Zooms in first, since painting needs the scaled state.
        activity.findViewById(R.id.top_bar_scale).performClick();

        circle(activity, 1).performClick();
        activity.findViewById(R.id.ca_pen).performClick();
        // DOWN on cell (0, 0), MOVE across cells 0 to 3 of row 0, then UP on cell 3. Every cell
        // the drag passes is expected to be green.
        touch(view, MotionEvent.ACTION_DOWN, onScreen(view, 0, 0));
        for (int x = 0; x < 4; x++) touch(view, MotionEvent.ACTION_MOVE, onScreen(view, x, 0));
        touch(view, MotionEvent.ACTION_UP, onScreen(view, 3, 0));
        for (int x = 0; x < 4; x++) assertEquals(GREEN, pole.preview.getPixel(x, 0));
        activity.findViewById(R.id.ca_pen).performClick();

        activity.findViewById(R.id.ca_clear).performClick();
        // With the eraser, a tap returns cell (0, 0) to its grey bwColor.
        tap(view, 0, 0);
        assertEquals(pole.pixels[0].bwColor, pole.preview.getPixel(0, 0));

        // ORANGE done: its cells no longer take the eraser
        circle(activity, 2).performClick();
        // Index i maps back to x = i % width and y = i / width; with width 20, index 45 gives cell
        // (5, 2).
        for (int i = 0; i < pole.pixels.length; i++)
            if (pole.pixels[i].origColor == ORANGE) tap(view, i % pole.width, i / pole.width);
        activity.findViewById(R.id.ca_clear).performClick();
        // Cell (10, 10) is orange. Once orange is complete, the eraser leaves it orange.
        tap(view, 10, 10);
        assertEquals(ORANGE, pole.preview.getPixel(10, 10));
    }

    @Test
    public void pourFillsTheAreaAndSpendsFreePoursUntilTheVideoRefillsThem() throws Exception {
        ColorActivity activity = openCat().get();
        ColorSurfaceView view = activity.findViewById(R.id.color_surface_view);
        Pole pole = (Pole) field(activity, "pole");
        // The app starts with 3 free pours.
        assertEquals(3, total(activity));

        activity.findViewById(R.id.ca_pouring).performClick();
        // The tap in pour mode takes one pour straight away, before any frame runs. renderPour
        // then applies the fill.
        tap(view, 10, 10);
        assertEquals(2, total(activity));
        renderPour(view);
        assertEquals(ORANGE, pole.preview.getPixel(10, 10));
        // The fill stays inside the connected orange area: cell (0, 0) in the green field is still
        // grey, and orange is complete after one pour.
        assertEquals(pole.pixels[0].bwColor, pole.preview.getPixel(0, 0));
        assertTrue(circle(activity, 2).isFix());

        // at 1 the pour goes ahead and leaves 0
        activity.getSharedPreferences("sp key", Context.MODE_PRIVATE).edit().putInt("total pouring", 1).commit();
        tap(view, 0, 0);
        assertEquals(0, total(activity));
        renderPour(view);
        assertEquals(GREEN, pole.preview.getPixel(0, 0));

        // at 0 pour mode opens the dialog; the video refills 3
        activity.getSharedPreferences("sp key", Context.MODE_PRIVATE).edit().putInt("total pouring", 0).commit();
        // The refill shows up right after the button click, with no frame rendered.
        activity.findViewById(R.id.ca_pouring).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.pour_video).performClick();
        assertEquals(3, total(activity));
    }

    @Test
    public void aPourWithNoneLeftIsRefusedWithTheDialog() {
        ColorActivity activity = openCat().get();
        ColorSurfaceView view = activity.findViewById(R.id.color_surface_view);
        // Pour mode is turned on while pours remain and the count is zeroed afterwards. The
        // refusal therefore comes from the tap itself, not from choosing the mode.
        activity.findViewById(R.id.ca_pouring).performClick();
        activity.getSharedPreferences("sp key", Context.MODE_PRIVATE).edit().putInt("total pouring", 0).commit();

        tap(view, 10, 10);
        assertEquals(0, total(activity));
        // The count stays at 0 rather than dropping below, and no pin is queued, so nothing will
        // be filled.
        assertTrue(((List<?>) field(view, "pins")).isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The pour_sub button leads to the pay screen.
        dialog.findViewById(R.id.pour_sub).performClick();
        assertEquals("com.talmelin.pixelart.lib.ux_pay.PayActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePourDialogClosesOnAButtonAndShowsAgain() {
        int[] clicked = {0};
        // Built on a bare Activity with a listener that records the id of the clicked view. This
        // tests the dialog on its own, without the colouring screen.
        PouringDialog pour = new PouringDialog(Robolectric.buildActivity(Activity.class).setup().get(),
                v -> clicked[0] = v.getId());
        pour.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The close button both dismisses the dialog and passes its own id to the listener. The
        // same PouringDialog object can then be shown again.
        dialog.findViewById(R.id.pour_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.id.pour_close, clicked[0]);
        pour.show();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void progressIsSavedOnLeavingAndComesBack() throws Exception {
        ActivityController<ColorActivity> first = openCat();
        ColorSurfaceView view = first.get().findViewById(R.id.color_surface_view);
        first.get().findViewById(R.id.ca_pouring).performClick();
        tap(view, 10, 10);
        renderPour(view);
        // Back press, then the full pause, stop and destroy path. Once these have run, the painted
        // preview is on disk as color/p_cat.
        first.get().onBackPressed();
        first.pause().stop().destroy();

        File saved = new File(list.getExternalFilesDir(null), "color/p_cat");
        assertEquals(ORANGE, BitmapFactory.decodeFile(saved.getPath()).getPixel(10, 10));

        // The second screen loads the saved file. Orange comes back painted and complete, while
        // green is still open.
        ColorActivity again = openCat().get();
        assertEquals(ORANGE, ((Pole) field(again, "pole")).preview.getPixel(10, 10));
        assertTrue(circle(again, 2).isFix());
        assertFalse(circle(again, 1).isFix());
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() {
        ColorActivity colour = openCat().get();
        // top_bar_check starts ShareActivity even though nothing has been painted.
        colour.findViewById(R.id.top_bar_check).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(colour).getNextStartedActivity()).setup().get();
        ImageView preview = share.findViewById(R.id.share_img);
        // The share preview is 600 pixels wide, and so is the PNG written on share.
        assertEquals(600, ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        share.findViewById(R.id.share_bt_share).performClick();
        // The PNG goes to cache/images/image.png. It is offered through a content URI under the
        // app's file-provider authority, inside a SEND intent wrapped in a chooser.
        File png = new File(share.getCacheDir(), "images/image.png");
        assertEquals(600, BitmapFactory.decodeFile(png.getPath()).getWidth());
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.talmelin.pixel.colorbynumber/images/image.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text ends with the app's id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.talmelin.pixel.colorbynumber"));
    }

    @Test
    public void aPictureThatCantBeReadLeavesNothingToShare() {
        // The app is started first and the share intent is built directly, so no colouring screen
        // takes part. With no readable picture, the share button is GONE.
        AppStart.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra(ShareActivity.EX_IMAGE_ID, "no such picture")
                .putExtra(ShareActivity.EX_IMAGE_NAME, "None");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals(View.GONE, share.findViewById(R.id.share_bt_share).getVisibility());
    }
}
