/*
 * Renders a Pole into a bitmap-backed canvas under a view transform. In mask mode, each grid cell
 * is mapped through the matrix to a screen rectangle, filled with its pixel color, labeled with
 * its number, and then grid lines are drawn over the whole viewport. Otherwise the pole's preview
 * bitmap is drawn through the matrix. createCanvas must be called before present, which uses the
 * canvas, pole and viewport size it stores. The alpha and paintColor values set how labels and
 * alpha-flagged cells are tinted.
 */
package com.talmelin.pixelart.lib.ux_color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class ColorSurfaceGraph {
    private Canvas canvas;
    private Rect rect;
    private Paint paint, paintLine, paintText;

    private int alpha;
    private boolean drawMask;
    private float _width, _height;
    private Pole pole;
    private Matrix mMatrix;

    private int paintColor;

    public ColorSurfaceGraph() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.BLACK);
        paintLine.setStrokeWidth(1);

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(Color.BLACK);
        paintText.setTextAlign(Paint.Align.CENTER);

        rect = new Rect();

        mMatrix = new Matrix();

        this.paintColor = Color.WHITE;
    }

    /**
     * _width and _height bound both the off-canvas culling and the grid lines.
     */
    public void createCanvas(Pole pole, float _width, float _height, Bitmap bitmap) {
        this.pole = pole;
        this._width = _width;
        this._height = _height;
        this.canvas = new Canvas(bitmap);
    }

    public void setDrawMask(boolean drawMask) {
        this.drawMask = drawMask;
    }

    public boolean isDrawMask() { return drawMask; }

    /**
     * Labels and lines take this alpha, while alpha-flagged cells take 255 - alpha, so the two
     * fade in opposite directions.
     */
    public void setAlpha(int alpha) {
        paintLine.setAlpha(alpha);
        paintText.setAlpha(alpha);
        this.alpha = alpha;
    }

    public boolean present(Matrix matrix, float deltaTime){
        canvas.drawColor(Color.WHITE);
        if (drawMask) {
            int shiftMask = 1;
            mMatrix.set(matrix);
            // Maps the grid's top-left and bottom-right corners to screen space.
            float[] values = { 0,0, pole.width,pole.height };
            mMatrix.mapPoints(values);

            // 取點
            float rw = (values[2] - values[0]) / pole.width;
            float rh = (values[3] - values[1]) / pole.height;

            if (paintColor == Color.WHITE) {
                this.paintText.setColor(Color.BLACK);
                this.paintText.setAlpha(alpha);
            }

            for (int y = 0; y < pole.height; y++) {
                for (int x = 0; x < pole.width; x++) {
                    int _x = (int) (x * rw + values[0]);
                    int _y = (int) (y * rh + values[1]);
                    // The extra pixel makes each rectangle overlap the next cell after int
                    // truncation.
                    int _w = (int) (_x + rw) + shiftMask;
                    int _h = (int) (_y + rh) + shiftMask;
                    if (isOffCanvas(_x, _y, _w, _h)) continue;
                    rect.set(_x, _y, _w, _h);
                    // set Color
                    PPixel pPixel = pole.pixels[y * pole.width + x];
                    paint.setColor(pPixel.getColor());

                    // canvas.drawRect
                    if (pPixel.isAlpha()) paint.setAlpha(255-alpha);
                    canvas.drawRect(rect, paint);

                    // paintText
                    if (pPixel.getNum() == 0) continue;
                    this.paintText.setTextSize(rh / 2);

                    if (paintColor != Color.WHITE) { // is scaleDraw
                        this.paintText.setColor(pPixel.getTextColor(paintColor));
                        this.paintText.setAlpha(alpha);
                    }
                    // The label is centered horizontally, with its baseline three quarters of the
                    // way down the cell and a text size of half the cell height.
                    int defX = (int) (rw / 2), defY = (int) (rh / 2 + rh / 4);
                    canvas.drawText(Integer.toString(pPixel.num), (_x + defX), (_y + defY), paintText);

                }
            }
            // The offset of the first line keeps the grid on cell edges. With rw = 20 and
            // values[0] = -35, Java's % gives -15, so lines fall at -15, 5, 25 and so on, matching
            // cells that start at -35, -15 and 5.
            float modX = values[0] % rw;
            float modY = values[1] % rh;

            // The number of columns and rows covering the viewport, plus one.
            int wCN = (int) (_width / rw) + 1;
            int hCN = (int) (_height / rh) + 1;

            for (int x=0; x<=wCN; x++) canvas.drawLine( (int)(x*rw+modX), 0,
                    (int)(x*rw+modX), _height, paintLine);
            for (int y=0; y<=hCN; y++) canvas.drawLine(0, (int)(y*rh+modY),
                    _width, (int)(y*rh+modY), paintLine);

        } else {
            canvas.drawBitmap(pole.preview, matrix, new Paint());
        }
        return true;
    }

    private boolean isOffCanvas(int left, int top, int right, int bottom) {
        return right < 0 || bottom < 0 || left > _width || top > _height;
    }

    /**
     * White keeps labels black; any other color picks each label's color through
     * PPixel.getTextColor.
     */
    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }
}
