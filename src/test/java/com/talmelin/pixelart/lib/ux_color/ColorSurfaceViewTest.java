/*
 * Tests ColorSurfaceView apart from its activity. view wires in a Pole and a listener that always
 * allows pours. started lays a 20x20 all-red pole out in a 200x300 view and creates its surface by
 * hand. The private paintOver and pouring methods are called by reflection, and pour counts how
 * many cells end up matching their target. Zoom and resize checks read the private matrix and
 * framebuffer.
 */
package com.talmelin.pixelart.lib.ux_color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorSurfaceViewTest {

    static ColorSurfaceView view(Pole pole) {
        ColorSurfaceView view = new ColorSurfaceView(RuntimeEnvironment.getApplication());
        view.setPole(pole);
        // Reports are ignored and touchPour always returns true, so every pour queued here goes
        // ahead.
        view.setiTouchPoint(new ColorSurfaceView.ITouchPoint() {
            @Override public void touchPoint(int color) { }
            @Override public boolean touchPour() { return true; }
        });
        return view;
    }

    /** A 20x20 red pole in a 200x300 view whose surface is created. */
    static ColorSurfaceView started() {
        int[] cells = new int[20 * 20];
        Arrays.fill(cells, Color.RED);
        Pole pole = new Pole(PoleTest.bitmap(20, cells));
        pole.calcPreview();
        ColorSurfaceView view = view(pole);
        view.layout(0, 0, 200, 300);
        view.surfaceCreated(view.getHolder());
        return view;
    }

    /**
     * Queues a pour at (x, y) through paintOver, renders frames until it is used up, then counts
     * cells whose color equals origColor.
     */
    static int pour(Pole pole, int x, int y) throws Exception {
        ColorSurfaceView view = view(pole);
        Method paintOver = ColorSurfaceView.class.getDeclaredMethod("paintOver", int.class, int.class);
        paintOver.setAccessible(true);
        paintOver.invoke(view, x, y);
        ColorActivityTest.renderPour(view);
        int painted = 0;
        for (PPixel pixel : pole.pixels) if (pixel.color == pixel.origColor) painted++;
        return painted;
    }

    @Test
    public void pourFillsOnlyTheConnectedCellsOfItsColourAndStopsPast500() throws Exception {
        int R = Color.RED, B = Color.BLUE;
        // Row-major, 5 wide by 2 rows: R R B R R over R R B R R. A pour at (0, 1) fills the 4 red
        // cells left of the blue column. The column separates them from the right-hand 4, so (3,
        // 0) stays grey.
        Pole two = new Pole(PoleTest.bitmap(5, R, R, B, R, R, R, R, B, R, R));
        two.calcPreview();
        assertEquals(4, pour(two, 0, 1));
        assertEquals(R, two.preview.getPixel(1, 0));
        assertEquals(two.pixels[3].bwColor, two.preview.getPixel(3, 0));

        int[] cells = new int[40 * 40];
        Arrays.fill(cells, R);
        Pole big = new Pole(PoleTest.bitmap(40, cells));
        big.calcPreview();
        // 1600 connected red cells, but the fill stops once it passes 500 cells. The count lands
        // between 500 and 700 rather than at 1600.
        int painted = pour(big, 20, 20);
        assertTrue(painted + " cells", painted > 500 && painted < 700);
    }

    @Test
    public void getFixTransKeepsTheContentInsideItsRange() {
        // getFixTrans returns the change to add, not the clamped position. With view 1000 and
        // content 1500 the allowed range is [-500, 0], so 100 gives -100 and -600 gives +100.
        // getFixDragTrans drops a drag when the content is smaller than the view.
        ColorSurfaceView view = view(null);
        // content larger than the view: trans within [view - content, 0]
        assertEquals(-100f, view.getFixTrans(100, 1000, 1500), 0f);
        assertEquals(100f, view.getFixTrans(-600, 1000, 1500), 0f);
        assertEquals(0f, view.getFixTrans(-200, 1000, 1500), 0f);
        // content smaller: trans within [0, view - content]
        assertEquals(10f, view.getFixTrans(-10, 1000, 500), 0f);
        assertEquals(-100f, view.getFixTrans(600, 1000, 500), 0f);
        assertEquals(0f, view.getFixDragTrans(30, 1000, 500), 0f);
        assertEquals(30f, view.getFixDragTrans(30, 1000, 1500), 0f);
    }

    @Test
    public void zoomIsClampedBetweenFitAndAWidthOfTenCells() {
        // 20 cells across a 200-wide view fit at scale 10, and the maximum of 20 shows ten cells
        // across. Calling scaleToMax twice checks that the scale does not grow past that maximum.
        ColorSurfaceView view = started();
        float[] values = new float[9];

        view.scaleToMax();
        view.scaleToMax();
        ((Matrix) ColorActivityTest.field(view, "matrix")).getValues(values);
        assertEquals(20f, values[Matrix.MSCALE_X], 0.001f);
        assertTrue(view.isScaled());

        view.scaleToMin();
        ((Matrix) ColorActivityTest.field(view, "matrix")).getValues(values);
        assertEquals(10f, values[Matrix.MSCALE_X], 0.001f);
        assertFalse(view.isScaled());
        // Each test that creates a surface ends with onPause.
        view.onPause();
    }

    @Test
    public void theRenderLoopReportsNothingWhileNoPourIsQueued() throws Exception {
        int[] reports = {0};
        ColorSurfaceView view = new ColorSurfaceView(RuntimeEnvironment.getApplication());
        Method pouring = ColorSurfaceView.class.getDeclaredMethod("pouring", float.class);
        pouring.setAccessible(true);
        pouring.invoke(view, 0.016f); // no listener yet
        view.setiTouchPoint(new ColorSurfaceView.ITouchPoint() {
            @Override public void touchPoint(int color) { reports[0]++; }
            @Override public boolean touchPour() { return true; }
        });
        for (int frame = 0; frame < 3; frame++) pouring.invoke(view, 0.016f);
        assertEquals(0, reports[0]);
    }

    @Test
    public void aNewSizeAfterTheStartRebuildsTheFrameForThatSize() {
        ColorSurfaceView view = started();

        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(400, ((Bitmap) ColorActivityTest.field(view, "framebuffer")).getWidth());
        view.onPause();
    }
}
