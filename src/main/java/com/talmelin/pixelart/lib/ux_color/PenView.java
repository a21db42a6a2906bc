/*
 * An ImageView tinted by setColor: the colour is kept in a field and applied with setColorFilter,
 * which blends it over the image in the platform's default mode for a single colour.
 */
package com.talmelin.pixelart.lib.ux_color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class PenView extends ImageView {
    private int color;

    public PenView(Context context) {
        super(context);
    }

    public PenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(int color) {
        this.color = color;
        setColorFilter(color);
    }
}
