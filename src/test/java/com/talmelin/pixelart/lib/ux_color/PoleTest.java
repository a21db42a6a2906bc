/*
 * Checks Pole on tiny bitmaps made by bitmap, which lays the colours out row by row. Constructing
 * a Pole and calling calcPreview numbers each colour, gives each cell a grey bwColor and draws the
 * preview. setPixel, getPixel and testPixel then paint, read and check single cells, and
 * calcRestore rebuilds progress from a saved preview.
 */
package com.talmelin.pixelart.lib.ux_color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoleTest {
    static final int R = Color.RED, B = Color.BLUE, W = Color.WHITE, K = Color.BLACK;

    static Bitmap bitmap(int width, int... colours) {
        // Height is colours.length / width in integer division, so 10 colours at width 5 give 2
        // rows and any colours past the last full row are dropped.
        Bitmap bitmap = Bitmap.createBitmap(width, colours.length / width, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colours, 0, width, 0, 0, width, colours.length / width);
        return bitmap;
    }

    // R R R
    // B B W
    // K . .  (K: one black cell; the last two are blue)
    static Pole pole() {
        Pole pole = new Pole(bitmap(3, R, R, R, B, B, W, K, B, B));
        pole.calcPreview();
        return pole;
    }

    @Test
    public void coloursAreNumberedByDescendingCountAndWhiteHasNone() {
        Pole pole = pole();
        // Colours are numbered by descending count: blue (4 cells) is 1, red (3) is 2, black (1)
        // is 3. White is left out of colors and its cell gets number 0.
        assertEquals(3, pole.colors.size());
        assertEquals(B, (int) pole.colors.get(0));
        assertEquals(R, (int) pole.colors.get(1));
        assertEquals(K, (int) pole.colors.get(2));
        assertEquals(2, pole.pixels[0].num);
        assertEquals(1, pole.pixels[3].num);
        assertEquals(0, pole.pixels[5].num);
        assertEquals(Color.rgb(10, 10, 10), pole.pixels[6].bwColor);
        assertEquals(Color.rgb(76, 76, 76), pole.pixels[0].bwColor);
    }

    @Test
    public void setPixelPaintsButSkipsWhiteOutOfRangeAndLockedCells() {
        Pole pole = pole();
        // (2, 1) is the white cell, and (3, 0) and (-1, 0) are out of range. None of the three
        // changes anything.
        pole.setPixel(2, 1, R);
        pole.setPixel(3, 0, R);
        pole.setPixel(-1, 0, R);
        assertEquals(W, pole.preview.getPixel(2, 1));

        pole.setPixel(0, 0, B);
        assertEquals(B, pole.preview.getPixel(0, 0));
        // Painting white over a cell returns it to its grey.
        pole.setPixel(0, 0, W);
        assertEquals(pole.pixels[0].bwColor, pole.preview.getPixel(0, 0));

        // a right cell may still change while its colour is unfinished
        pole.setPixel(0, 0, R);
        pole.setPixel(0, 0, B);
        assertEquals(B, pole.preview.getPixel(0, 0));

        // Once all three red cells are red, testPixel(R) holds and red is locked, so neither blue
        // nor white changes cell (1, 0) any more.
        pole.setPixel(0, 0, R);
        pole.setPixel(1, 0, R);
        assertFalse(pole.testPixel(R));
        pole.setPixel(2, 0, R);
        assertTrue(pole.testPixel(R));
        pole.setPixel(1, 0, B);
        pole.setPixel(1, 0, W);
        assertEquals(R, pole.preview.getPixel(1, 0));
    }

    @Test
    public void getPixelGivesTheTargetOnlyOfNumberedCells() {
        Pole pole = pole();
        // getPixel gives the target only for a numbered cell that is not yet correct. The white
        // cell, a cell out of range ((0, 3) is past row 2), and a correctly painted cell all give
        // W. A wrongly painted cell still gives its target.
        assertEquals(R, pole.getPixel(0, 0));
        assertEquals(W, pole.getPixel(2, 1));
        assertEquals(W, pole.getPixel(0, 3));
        assertEquals(W, pole.getPixel(3, 0));
        pole.setPixel(0, 0, R);
        assertEquals(W, pole.getPixel(0, 0));
        pole.setPixel(0, 1, R);
        assertEquals(B, pole.getPixel(0, 1));
    }

    @Test
    public void calcRestoreTakesThePaintedCellsOfASavedPreview() {
        Pole saved = pole();
        // In the saved pole, black is painted correctly at (0, 2) and red is painted wrongly on
        // blue cell (0, 1).
        saved.setPixel(0, 2, K);
        saved.setPixel(0, 1, R);

        Pole pole = new Pole(bitmap(3, R, R, R, B, B, W, K, B, B));
        // From the saved preview, the restored pole takes black as complete, so its cell's num
        // becomes 0. The wrong red cell keeps color R, num 1, and shows red in the preview.
        pole.calcRestore(saved.preview);
        assertTrue(pole.testPixel(K));
        assertEquals(0, pole.pixels[6].getNum());
        assertEquals(R, pole.pixels[3].color);
        assertEquals(1, pole.pixels[3].getNum());
        assertEquals(R, pole.preview.getPixel(0, 1));
    }

    @Test
    public void aPoleWithItsPreviewCanBeSaved() throws Exception {
        // Writing the Pole must only not throw, preview included.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(pole());
    }
}
