/*
 * An ImageView that paints a small label in its top-right corner over the inherited image: a count
 * first loaded from shared preferences, or a star when the view is flagged free. The label is blue
 * while the view is active and black otherwise, and the setters change the flags and count that
 * onDraw reads.
 */
package com.talmelin.pixelart.lib.ux_color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talmelin.pixelart.lib.Sp;

@SuppressLint("AppCompatCustomView")
public class PouringView extends ImageView {
    private Paint mPaint = new Paint();
    private Context context;
    private boolean isActive = false;
    private boolean isFree = false;
    private int total;

    public PouringView(Context context) {
        super(context);
        init(context);
    }

    public PouringView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PouringView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Falls back to 3 when no count has been saved under this key.
        total = context.getSharedPreferences(Sp.SP_KEY,Activity.MODE_PRIVATE).getInt(Sp.SP_TOTAL_POURING,3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        if (isActive) {
            mPaint.setColor(Color.BLUE);
        } else {
            mPaint.setColor(Color.BLACK);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(24);
        if (isFree) {
            // The baseline sits one text size (24 px) below the top and 20 px in from the right
            // edge, so a 300 px wide view draws at x = 280, y = 24.
            canvas.drawText("*", width - 20, mPaint.getTextSize(), mPaint);
        } else {
            canvas.drawText(Integer.toString(total), width - 20, mPaint.getTextSize(), mPaint);
        }
    }

    public void setActive(boolean b) {
        isActive = b;
        invalidate();
    }

    public void setTotal(int total) {
        // Negative counts are clamped, so -2 shows as 0. Unlike setActive this does not
        // invalidate, so the new count appears on the next redraw.
        this.total = total < 0 ? 0 : total;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsFree(boolean b) {
        this.isFree = b;
    }
}
