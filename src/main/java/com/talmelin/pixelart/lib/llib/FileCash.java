/*
 * Reads and writes grayscale preview images stored as files under the app's external files
 * directory, in the FOLDER subfolder, each file named by its id. The source image comes from
 * FcSingle's readFile. readPreviewFromId returns a cached preview when one decodes, and otherwise
 * builds a grayscale copy from the source and saves it. readPoleFromId builds a Pole from the
 * source and hands it the preview through calcRestore when a preview file decodes, or calls
 * calcPreview when none does. getAlbumStorageDir creates the folder on demand for every path.
 */
package com.talmelin.pixelart.lib.llib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.talmelin.pixelart.lib.fs.FcSingle;
import com.talmelin.pixelart.lib.ux_color.Pole;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * класс работы с файли кешами чтения и записи
 */

public class FileCash {
    private final String LOG_TAG = "F_CASH";
    private final String FOLDER = "color";
    private Context context;

    public FileCash(Context context) {
        this.context = context;
    }

    /**
     * With isBright false, a cached preview is returned if its file opens and decodes; otherwise,
     * or with isBright true, the source image is decoded, and with isBright false it is turned
     * gray and written back as the preview. With isBright true the full-colour source bitmap is
     * returned and nothing is saved. An IOException from the source read is printed and the last
     * assigned bitmap, possibly null, is returned.
     */
    public Bitmap readPreviewFromId(String id, boolean isBright) throws IOException {
        Bitmap bitmap = null;
        if(!isBright) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(getAlbumStorageDir(FOLDER)+ File.separator+id);
                bitmap = BitmapFactory.decodeStream(fis);
            }
            catch (IOException ignore) {}
            finally {
                try {
                    if(fis!=null) {
                        fis.close();
                        // The cached bitmap is returned only after the stream is closed; if
                        // decoding gave null, control falls through and the preview is rebuilt
                        // from the source.
                        if(bitmap!=null)
                            return bitmap;
                    }
                } catch (IOException ignore) {}
            }
        }

        try {

            byte[] collection;
            collection = FcSingle.getInst().readFile(id);

            bitmap = BitmapFactory.decodeByteArray(collection, 0, collection.length);

            // Every pixel is copied into one ARGB int array with a row stride equal to the width,
            // so a 10x4 image yields 40 entries.
            int[]   array = new int[bitmap.getWidth()*bitmap.getHeight()];
            bitmap.getPixels(array, 0, bitmap.getWidth(), 0,0, bitmap.getWidth(), bitmap.getHeight());

            if(!isBright) {
                //Перевод в ч/б
                for (int i = 0; i < array.length; i++) {
                    int red = ((array[i] >> 16) & 0xFF);
                    int green = ((array[i] >> 8) & 0xFF);
                    int blue = ((array[i]) & 0xFF);
                    // The weights 77, 150 and 29 sum to 256, so shifting by 8 gives a weighted
                    // average in 0..255; for pure red (255,0,0), s = 19635 >>> 8 = 76.
                    int s = ((red * 77) + (green * 150) + (blue * 29)) >>> 8;
                    // A luminance of exactly 0 is raised to 10, so (0,0,0) becomes (10,10,10);
                    // Color.rgb also makes every pixel fully opaque, which drops any source alpha.
                    if (s == 0) s = 10;
                    array[i] = Color.rgb(s, s, s);
                }

                // The gray pixels go into a new ARGB_8888 bitmap, because setPixels needs a
                // mutable bitmap and BitmapFactory returns immutable ones by default.
                bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                bitmap.setPixels(array, 0, bitmap.getWidth(),0,0,bitmap.getWidth(),bitmap.getHeight());

                //запишем черно-белое превью
                savePreview(bitmap, id);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Deleting the cached preview makes the next readPreviewFromId call rebuild it from the
     * source; a missing file raises no error.
     */
    public void removePreview(String id) {
        try {
            new File(getAlbumStorageDir(FOLDER)+ File.separator+id).delete();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preview file is optional here: if it is absent or fails to open, previewBit stays null
     * and the Pole uses calcPreview instead of calcRestore. Returns null when the source cannot be
     * read.
     */
    public Pole readPoleFromId(String id) {
        Bitmap previewBit = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getAlbumStorageDir(FOLDER)+ File.separator+id);
            previewBit = BitmapFactory.decodeStream(fis);
        }
        catch (IOException ignore) {}
        finally {
            try {
                if(fis!=null) {
                    fis.close();
                }
            } catch (IOException ignore) {}
        }

        Pole pole = null;
        try {
            byte[] collection;
            collection = FcSingle.getInst().readFile(id);

            Bitmap bitmapOff = BitmapFactory.decodeByteArray(collection, 0, collection.length);
            pole = new Pole(bitmapOff);

            if(previewBit!=null)
                pole.calcRestore(previewBit);
            else pole.calcPreview();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return pole;
    }

    public void savePreview(Bitmap bitmap, String id) {
        File file = new File(getAlbumStorageDir(FOLDER)+ File.separator+id);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the encoder ignores the quality value 100; any existing file at
            // the id's path is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if(fos!=null) {
                    fos.close();
                }
            } catch (IOException ignore) {
            }
        }
    }


    /**
     * Resolves the named folder under the app's external files directory and calls mkdirs when it
     * is missing; a failed mkdirs is only logged, and the File is returned either way.
     */
    private File getAlbumStorageDir(String albumName) {
        File file = new File(context.getExternalFilesDir(
                null), albumName);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e(LOG_TAG, "Директория не создана");
            }
        }
        return file;
    }

}
