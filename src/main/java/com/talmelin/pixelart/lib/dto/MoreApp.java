/*
 * Serializable holder of four int values, filled by SplashActivity.addMoreApp and written as JSON
 * by Gson under SP_MORE_APPS. Gson uses the field names as JSON keys, so renaming a field stops
 * previously stored JSON from mapping onto it.
 */
package com.talmelin.pixelart.lib.dto;

import java.io.Serializable;

public class MoreApp implements Serializable {
    private int position;
    private int rAppName;
    private int rAppImage;
    private int rAppUrl;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getrAppName() {
        return rAppName;
    }

    public void setrAppName(int rAppName) {
        this.rAppName = rAppName;
    }

    public int getrAppImage() {
        return rAppImage;
    }

    public void setrAppImage(int rAppImage) {
        this.rAppImage = rAppImage;
    }

    public int getrAppUrl() {
        return rAppUrl;
    }

    public void setrAppUrl(int rAppUrl) {
        this.rAppUrl = rAppUrl;
    }
}
