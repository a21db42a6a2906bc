/*
 * Serializable record for one picture entry. The three underscore flags start false, while vip,
 * icoId and urlId start null. toString shows only the name, imageId and image list, each on its
 * own line.
 */
package com.talmelin.pixelart.lib.dto;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable {
    public String name;
    public String imageId;
    public boolean isUrl;
    public Integer icoId;
    public Boolean _new = false;
    public Boolean _upd = false;
    public Boolean _ngm = false;
    public Integer urlId;
    public Boolean vip;

    public List<ImageHash> image;

    @Override
    public java.lang.String toString() {
        return "Item{" +
                "\nname='" + name + '\'' +
                "\n, imageId='" + imageId + '\'' +
                "\n, image=" + image +
                '}';
    }
}
