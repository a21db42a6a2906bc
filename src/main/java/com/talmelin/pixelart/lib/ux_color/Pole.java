/*
 * Builds a paint-by-number grid from a bitmap. Non-white colours are ranked by how often they
 * occur and numbered from 1, and each cell gets its original colour, its number and a grey shade.
 * setPixel and getPixel are the edit and query calls used by the view, and preview mirrors the
 * current colours. calcPreview or calcRestore has to build preview before setPixel runs.
 */
package com.talmelin.pixelart.lib.ux_color;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pole implements Serializable {
    /**
     * Cells in row-major order; cell (x, y) is at x + y * width.
     */
    public PPixel pixels[];
    public int width, height;
    /**
     * Distinct non-white colours, most frequent first; a colour's number is its index plus 1.
     */
    public ArrayList<Integer> colors;
    /**
     * Transient, so after deserialisation calcPreview or calcRestore has to rebuild it.
     */
    public transient Bitmap preview;
    private HashMap<Integer, Integer> colorNumbers;

    public Pole(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        colors = new ArrayList<>();
        loadBitmap(bitmap);
    }

    private void loadBitmap(Bitmap bitmap) {
        pixels = new PPixel[width*height];

        int[] imagePixels = new int[width*height];
        bitmap.getPixels(imagePixels, 0, width, 0, 0, width, height);

        // calcColor fills colorNumbers, which calcImage reads, so this order is required.
        calcColor(imagePixels);
        calcImage(imagePixels);
    }

    private void calcColor(int[] imagePixels) {
        HashMap<Integer, Integer> colorsCount = new HashMap<>();

        for(int i = 0; i < imagePixels.length; i++) {
            // White is background and gets no number.
            if(imagePixels[i] == Color.WHITE)
                continue;

            if(colorsCount.get(imagePixels[i]) == null)
                colorsCount.put(imagePixels[i], 1);
            else
                colorsCount.put(imagePixels[i], colorsCount.get(imagePixels[i]) + 1);
        }

        List<Map.Entry<Integer, Integer>> list = new ArrayList<>(colorsCount.entrySet());
        // Sorts by count, highest first: counts of 30 red and 12 blue make red number 1 and blue
        // number 2; equal counts keep the map's iteration order.
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {

            @Override
            public int compare(Map.Entry<Integer, Integer> lhs, Map.Entry<Integer, Integer> rhs) {
                return rhs.getValue() - lhs.getValue();
            }
        });

        this.colorNumbers = new HashMap<>();
        for(int a = 0; a < list.size(); a++) {
            Integer color = list.get(a).getKey();
            this.colorNumbers.put(color, a + 1);
            this.colors.add(color);
        }
    }

    private void calcImage(int[] imagePixels) {

        for(int i = 0; i < imagePixels.length; i++) {
            pixels[i] = new PPixel();
            pixels[i].origColor = imagePixels[i];

            if(imagePixels[i] == Color.WHITE)
                pixels[i].num = 0;
            else
                pixels[i].num = this.colorNumbers.get(imagePixels[i]);

            int rgb = imagePixels[i];
            int red = (rgb >> 16) & 0xFF;
            int green = (rgb >> 8) & 0xFF;
            int blue = (rgb & 0xFF);

            // Weights 77, 150 and 29 sum to 256, so the shift gives a weighted average in 0..255;
            // pure red gives 255 * 77 = 19635, shifted to 76. A result of 0 is raised to 10.
            int grey = (red * 77 + (green * 150 + blue * 29)) >>> 8;
            if(grey == 0) grey = 10;
            pixels[i].bwColor = Color.rgb(grey, grey, grey);
        }
    }

    public void calcPreview() {
       preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
       int[] imagePixels = new int[width * height];
       for(int i = 0; i < pixels.length; i++) {
           // Unpainted cells show their grey shade.
           imagePixels[i] = pixels[i].color == Color.WHITE ? pixels[i].bwColor : pixels[i].color;
       }
       preview.setPixels(imagePixels, 0 ,width, 0, 0, width, height);
    }


    /**
     * Loads saved progress: the bitmap, which must be width x height, becomes the preview and sets
     * each cell's colour.
     */
    public void calcRestore(Bitmap bitmap) {
        preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] imagePixels = new int[width * height];
        bitmap.getPixels(imagePixels, 0 ,width, 0, 0, width, height);
        preview.setPixels(imagePixels, 0, width, 0, 0, width, height);
        for(int i = 0; i < imagePixels.length; i++) {
            pixels[i].color = imagePixels[i];
        }
    }


    /**
     * Out-of-range points and background cells are ignored. A cell already holding its own colour
     * is kept once every cell of that colour is done, which testPixel checks by scanning all
     * cells. Painting WHITE stores the cell's grey shade instead, and the preview is updated to
     * match.
     */
    public void setPixel(int x, int y, int color) {
        if(x < width && y < height && x >= 0 && y >= 0) {
            int index = (width * y + x);
            if(pixels[index].origColor == Color.WHITE)
                return;
            if(pixels[index].color == pixels[index].origColor && testPixel(pixels[index].color))
                return;

            if(color == Color.WHITE)
                pixels[index].color = pixels[index].bwColor;
            else
                pixels[index].color = color;

            preview.setPixel(x, y, pixels[index].color);
        }
    }

    /**
     * Returns a cell's original colour only while it is numbered and not yet painted that colour;
     * background, finished and out-of-range cells read as WHITE, which is what the view's fill
     * follows.
     */
    public int getPixel(int x, int y) {
        if(x < width && y < height && x >= 0 && y >= 0) {
            PPixel pixel = pixels[x + y*width];
            if(pixel.getNum() == 0)
                return Color.WHITE;
            else
                return pixel.origColor;
        }
        return Color.WHITE;
    }


    /**
     * True when no cell whose origColor equals color still lacks that colour.
     */
    public boolean testPixel(int color) {
        for(PPixel pixel: pixels) {
            if(pixel.testPixel(color))
                return false;
        }
        return true;
    }


}
