/*
 * Plain data holder; images starts as an empty list, and every other field starts null.
 */
package com.talmelin.pixelart.lib.dto;

import java.util.ArrayList;
import java.util.List;

public class Modal {
    public String name;
    public String hash;
    public String sticker;
    public Boolean vip;
    public List<ImageHash> images = new ArrayList<>();
}
