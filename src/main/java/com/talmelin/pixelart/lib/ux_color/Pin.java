/*
 * Coordinates of one grid cell, as queued by the flood fill.
 */
package com.talmelin.pixelart.lib.ux_color;

public class Pin {
    public Integer x, y;

    public Pin(Integer x, Integer y) {
        this.x = x;
        this.y = y;
    }

    public Pin(){}

}
