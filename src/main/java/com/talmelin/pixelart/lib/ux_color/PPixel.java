/*
 * Holds one cell's state: origColor is its target, num its number, bwColor its grey shade, and
 * color its current paint, where WHITE means unpainted.
 */
package com.talmelin.pixelart.lib.ux_color;

import android.graphics.Color;

import java.io.Serializable;

public class PPixel implements Serializable {
    public int color, bwColor, origColor, num;

    public PPixel() {
        color = Color.WHITE;
    }

    public int getColor() {
        return color == Color.WHITE ? bwColor : color;
    }

    public int getTextColor(int c) {
        return c == origColor && getColor() !=  Color.WHITE ? Color.GREEN : Color.BLACK;
    }

    /**
     * A cell painted its own colour reports number 0.
     */
    public int getNum() {
        if(origColor == color)
            return 0;
        return origColor != color ? num : 0;
    }

    public boolean isAlpha() {
        return bwColor == color;
    }

    public boolean testPixel(int color) {
        return origColor == color && this.color != color;
    }
}
