/*
 * Reads named files out of one packed asset archive. init copies the asset into the cache
 * directory when the cached copy is missing or was made by another app version. It then reads a
 * length-prefixed key and an XOR-encrypted serialized list of FcFile entries, and indexes the
 * entries by name. readFile maps a name to a byte range past the header, reads it and XORs it back
 * with the key. All state lives in one static instance, so init must succeed before getInst or
 * readFile are used.
 */
package com.talmelin.pixelart.lib.fs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talmelin.pixelart.lib.Sp;
import com.talmelin.pixelart.lib.fs.llib.FcFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;

public class FcSingle {
    private final String TAG = "lol";
    /**
     * Set by the first init call; later calls return it unchanged, whatever arguments they pass.
     */
    private static FcSingle instance = null;
    private String assetFile;
    private Context context;
    /**
     * The cached copy of the asset; each read opens it anew, so no file handle stays open between
     * reads.
     */
    File tmpBinaryFile = null;
    /**
     * Keyed by FcFile name from the table; a later duplicate name replaces the earlier entry.
     */
    private HashMap<String, FcFile> fileHashMap = new HashMap<>();
    private byte[] key;
    /**
     * After readFs, this is the start of the data region, and every FcFile offset is relative to
     * it. Example: a 16-byte key gives 20 after readKey, and a 100-byte table moves it to 124, so
     * an entry at offset 10 is read from byte 134.
     */
    private Integer offset = 0;


    private FcSingle() {
    }

    /**
     * The three steps must run in this order, because the key and table are read from the cached
     * copy and the table's position depends on the key length. Any checked exception prints its
     * trace and returns null.
     */
    public static FcSingle init(String assetFile, Context context) {
        if (instance == null) {
            instance = new FcSingle();
            try {
                instance.assetFile = assetFile;
                instance.context = context;
                instance.cacheBinaryFile();
                instance.readKey();
                instance.readFs();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return instance;
    }

    /**
     * Throws when init has not run yet.
     */
    public static FcSingle getInst() {
        if (instance == null)
            throw new RuntimeException("No init FcSingle !!!");
        return instance;
    }

    /**
     * An unknown name throws FileNotFoundException; an I/O error during the read is printed and
     * yields null.
     */
    public byte[] readFile(String filePath) throws IOException {
        FcFile fcFile = fileHashMap.get(filePath);
        if (fcFile == null)
            throw new FileNotFoundException();
        try {
            // light is used as the entry's length in bytes.
            byte[] res = readByte(offset + fcFile.offset, fcFile.light);
            enCrypt(res);
            return res;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads length bytes starting at the absolute position offset; the parameter shadows the field
     * of the same name.
     */
    private byte[] readByte(Integer offset, Integer length) throws IOException {
        RandomAccessFile rand = new RandomAccessFile(tmpBinaryFile, "r");
        try {
            byte[] result = new byte[length];
            rand.seek(offset);
            rand.read(result);
            return result;
        } finally {
            rand.close();
        }
    }

    // XOR with the repeating key; applying it twice restores the data
    public void enCrypt(byte[] data) {
        // Works in place, so the caller's array is changed. Example: with a 4-byte key, byte 5 is
        // XORed with key[1].
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (data[i] ^ (key[i % key.length]));
    }

    private void cacheBinaryFile() throws PackageManager.NameNotFoundException, IOException {
        SharedPreferences sp = context.getSharedPreferences(Sp.SP_KEY, Context.MODE_PRIVATE);
        // The installed versionCode ties the cached copy to the build, so a build with a different
        // versionCode copies the asset again.
        int v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

        InputStream is = null;
        try {
            // Find the dir to save the cached asset file
            File dir = context.getCacheDir();
            dir.mkdirs();

            tmpBinaryFile = new File(dir, assetFile);
            // Copies when the cached file is missing or the stored version differs; the default of
            // 0 forces a copy on the first run.
            if (!(tmpBinaryFile.exists() && sp.getInt(Sp.SP_TMP_FILE_VER, 0) == v)) {
                // Get input stream
                is = context.getAssets().open(assetFile);

                // Prepare output stream
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(tmpBinaryFile);

                    // Read from is to buffer
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((bufferLength = is.read(buffer)) != -1) {
                        os.write(buffer, 0, bufferLength);
                    }

                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Stored only once the whole copy is written, so a copy cut short is made again.
                sp.edit().putInt(Sp.SP_TMP_FILE_VER, v).commit();
            } else {
                Log.d(TAG, "No cached asset file.");
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed reading asset", e);
            // Rethrown after logging, so init prints it again and returns null.
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // File layout: 4-byte key length, the key, then the encrypted file table
    private void readKey() throws IOException {
        // The length and the key are read as plain bytes; only the table and the file data are
        // XORed.
        int keyLength = fromByteArray(readByte(0, 4));
        key = readByte(4, keyLength);
        // Header size so far: the 4-byte length plus the key itself.
        offset = 4 + keyLength;
    }

    private void readFs() throws IOException, ClassNotFoundException {
        // The table is preceded by its own 4-byte big-endian length, which is not XORed.
        int arraySize = fromByteArray(readByte(offset, 4));
        offset += 4;
        byte[] arrayByte = readByte(offset, arraySize);
        offset += arraySize;
        // ObjectInputStream needs the decrypted bytes, so the XOR has to come before
        // deserializing.
        enCrypt(arrayByte);

        ByteArrayInputStream byteStream = new ByteArrayInputStream(arrayByte);
        ObjectInputStream is = new ObjectInputStream(byteStream);
        // The stored object must be a List of FcFile, since this cast is unchecked.
        List<FcFile> fcFileList = (List<FcFile>) is.readObject();
        for (FcFile fcFile : fcFileList)
            fileHashMap.put(fcFile.name, fcFile);
    }


    // Big-endian int from the first four bytes
    private int fromByteArray(byte[] bytes) {
        // Example: bytes 00 00 01 02 give 258. Only the first byte keeps its sign, so a leading
        // byte of 0x80 or more gives a negative value.
        return bytes[0] << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
    }

}
