/*
 * Draws one palette swatch on a light grey square: a filled circle in its color, a black ring when
 * it is active, and its number in black or white, or an X once it is fixed. ColorActivity drives
 * it through setVal, setActive and setFix, and each setter invalidates so the swatch redraws.
 */
package com.talmelin.pixelart.lib.ux_color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ColorCircleView extends View {

    private Paint paintRing, paintCircle, paintText;
    private boolean active, fix;

    private Integer num;
    private int color, textColor;

    public ColorCircleView(Context context) {
        super(context);
        init();
    }

    public ColorCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Defaults are yellow with number 0 until setVal runs.
     */
    private void init() {
        this.active = false;
        this.num = 0;
        this.color = Color.YELLOW;
        this.textColor = Color.BLACK;

        this.paintRing = new Paint();
        this.paintRing.setAntiAlias(true);
        this.paintRing.setColor(Color.BLACK);
        this.paintRing.setStyle(Paint.Style.FILL);

        this.paintCircle = new Paint();
        this.paintCircle.setAntiAlias(true);
        this.paintCircle.setStyle(Paint.Style.FILL);

        this.paintText = new Paint();
        this.paintText.setAntiAlias(true);
        this.paintText.setTextAlign(Paint.Align.CENTER);

        this.fix = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.parseColor("#FFE0E0E0"));

        float w = getWidth();
        float h = getHeight();
        float px = w / 2;
        float py = h / 2;
        // The circle radius is a third of the height. The active ring is 4 px wider, and the text
        // size equals the radius, so radius / 3 below center roughly centers the digits.
        float radius = h / 3;
        if (this.active) {
            canvas.drawCircle(px, py, radius + 4, paintRing);
        }

        this.paintCircle.setColor(color);
        this.paintText.setColor(textColor);
        canvas.drawCircle(px, py, radius, paintCircle);

        this.paintText.setTextSize(radius);
        // A fixed swatch, or one with a null number, shows X in place of the digits.
        if (this.num != null && !fix) {
            canvas.drawText(Integer.toString(num), px, py + radius / 3, paintText);

        } else {
            canvas.drawText("X", px, py + radius / 3, paintText);

        }
    }

    public void setVal(Integer num, int color) {
        this.num = num;
        this.color = color;

        // weighted luminance picks a readable number color
        int sum = Color.red(color) * 77 + Color.green(color) * 150 + Color.blue(color) * 29;
        if ((sum >>> 8) > 127) {
            textColor = Color.BLACK;
        } else {
            textColor = Color.WHITE;
        }
        invalidate();
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    public Integer getNum() {
        return num;
    }

    public int getColor() {
        return color;
    }

    public void setFix(boolean fix) {
        this.fix = fix;
        invalidate();
    }

    public boolean isFix() {
        return fix;
    }

}
