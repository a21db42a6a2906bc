/*
 * Exercises the pack reader FcSingle on the pixelart.pack asset. The tests read entries back by
 * name and expect failures on unknown names and on use before init. They also check recovery when
 * the copy in the cache folder is broken. Because FcSingle holds a single instance, each test
 * drops it before calling init, so init works against this test's cache folder.
 */
package com.talmelin.pixelart.lib.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.talmelin.pixelart.lib.AppStart;
import com.talmelin.pixelart.lib.dto.Modal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FcSingleTest {

    @Test
    public void entriesReadBackWholeAndUnknownNamesThrow() throws Exception {
        AppStart.dropPack();
        FcSingle pack = FcSingle.init("pixelart.pack", RuntimeEnvironment.getApplication());

        // data_json parses as an array of categories; the third category's third picture names the
        // p_star entry checked next.
        Modal[] categories = new Gson().fromJson(new String(pack.readFile("data_json")), Modal[].class);
        assertEquals(3, categories.length);
        assertEquals("p_star", categories[2].images.get(2).hash);
        // the last entry of the data area
        byte[] png = pack.readFile("p_star");
        // Decoding checks that the bytes came back whole; decodeByteArray returns null for data it
        // cannot decode.
        Bitmap star = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(20, star.getWidth());

        assertThrows(FileNotFoundException.class, () -> pack.readFile("no such entry"));
    }

    @Test
    public void getInstBeforeInitThrows() {
        AppStart.dropPack();
        // Without init there is no instance to return, and the exception carries this exact
        // message.
        RuntimeException e = assertThrows(RuntimeException.class, FcSingle::getInst);
        assertEquals("No init FcSingle !!!", e.getMessage());
    }

    @Test
    public void aCopyThatFailedIsMadeAgainAtTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cached = new File(context.getCacheDir(), "pixelart.pack");
        // a folder in its place: the copy can't be written
        cached.mkdirs();
        AppStart.dropPack();
        // When the copy can't be written, init returns null rather than throwing.
        assertNull(FcSingle.init("pixelart.pack", context));

        // what a copy cut short leaves behind
        cached.delete();
        Files.write(cached.toPath(), new byte[] {0, 0, 0, 1, 0});
        AppStart.dropPack();
        // The short file is not used as it stands: this init reads the full data_json, so the pack
        // was copied again.
        FcSingle pack = FcSingle.init("pixelart.pack", context);
        assertEquals(3, new Gson().fromJson(new String(pack.readFile("data_json")), Modal[].class).length);
    }
}
