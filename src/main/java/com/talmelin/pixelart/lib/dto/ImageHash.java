package com.talmelin.pixelart.lib.dto;

import java.io.Serializable;

/**
 * One picture of a category, as listed in data_json; hash names its PNG in the pack.
 */
public class ImageHash implements Serializable {
    public String hash;
    public String name;
    public Boolean vip;
}
