/*
 * Checks how FileCash builds picture previews from the pack. The list preview of an uncoloured
 * picture is its grey version, and reading it writes it to the external files folder. The colour
 * preview keeps the original colours, and a preview saved with savePreview is what the list reads
 * next.
 */
package com.talmelin.pixelart.lib.llib;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.talmelin.pixelart.lib.AppStart;
import com.talmelin.pixelart.lib.fs.FcSingle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileCashTest {

    @Test
    public void firstListPreviewIsGreyAndSavedThenTheSavedOneIsRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppStart.dropPack();
        // The pack has to be set up first, since the previews come from its p_cat picture.
        FcSingle.init("pixelart.pack", context);
        FileCash cash = new FileCash(context);

        // p_cat's field is rgb(129, 199, 132): grey (129*77 + 199*150 + 132*29) >>> 8 = 170
        assertEquals(Color.rgb(170, 170, 170), cash.readPreviewFromId("p_cat", false).getPixel(0, 0));
        assertEquals(Color.rgb(129, 199, 132), cash.readPreviewFromId("p_cat", true).getPixel(0, 0));
        File saved = new File(context.getExternalFilesDir(null), "color/p_cat");
        // The grey preview is saved on its first read, under color/ and the picture's hash.
        assertEquals(true, saved.exists());

        Bitmap progress = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        progress.eraseColor(Color.RED);
        // Saving overwrites that file; a solid red bitmap makes the next read easy to tell apart.
        cash.savePreview(progress, "p_cat");
        assertEquals(Color.RED, cash.readPreviewFromId("p_cat", false).getPixel(0, 0));
        // the category grid's colour preview ignores saved progress
        assertEquals(Color.rgb(129, 199, 132), cash.readPreviewFromId("p_cat", true).getPixel(0, 0));
    }
}
