package com.talmelin.pixelart.lib.ux_category;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talmelin.pixelart.lib.llib.FileCash;

import java.io.IOException;

public class PreviewImageView extends AppCompatImageView {

    private Context context;

    public PreviewImageView(Context context) {
        super(context);
        init(context);
    }

    public PreviewImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreviewImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Reads the preview synchronously on the calling thread at every bind.
     */
    public void setImageId(String id, boolean isColor) {

        FileCash fileCash = new FileCash(context);
        try {
            Bitmap b = fileCash.readPreviewFromId(id, isColor);
            if (b == null) throw new IOException(id);

            int scale = 1;

            // upscale small previews by an integer factor so pixels stay sharp
            if (b.getWidth() < 300) {
                // Integer division: a width of 64 gives scale = 4 (256 px), a width of 200 gives
                // scale = 1 (unchanged), and widths of 300 or more keep scale = 1. filter=false keeps
                // hard pixel edges.
                scale = 300 / b.getWidth();
            }

            Bitmap bm = Bitmap.createScaledBitmap(b, b.getWidth() * scale, b.getHeight() * scale, false);
            setImageBitmap(bm);
        } catch (IOException e) {
            // On a read failure the view is cleared, so a recycled view shows no old image.
            e.printStackTrace();
            setImageDrawable(null);
        }
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

}
