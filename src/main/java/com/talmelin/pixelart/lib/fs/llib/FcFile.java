package com.talmelin.pixelart.lib.fs.llib;

import java.io.Serializable;

/**
 * One entry of the pack's table: offset counts from the start of the data area, light is the
 * length in bytes.
 */
public class FcFile implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public Integer offset;
    public Integer light;
}
