/*
 * Shows a Pole through a pan and zoom matrix on a SurfaceView and turns touches into painting.
 * onTouch feeds the scale and long-press detectors and tracks a gesture mode. It sends taps and
 * long drags through clickInPole, which maps them to cell coordinates for touchPoint. touchPoint
 * either paints one cell or, in pouring mode, has paintOver build a breadth-first queue of
 * matching cells. A separate render thread is started by onResume and stopped by onPause,
 * surfaceDestroyed or onMeasure. That thread presents graph with the shared matrix and then calls
 * pouring, which paints one queued cell per loop; both pouring methods are synchronized on the
 * view.
 */
package com.talmelin.pixelart.lib.ux_color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class ColorSurfaceView extends SurfaceView implements Runnable,
        SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Touch modes held in mode: DRAG pans and may end as a tap, ZOOM is set by the pinch detector
     * and blocks panning, and LONG_DRAG paints at every move and is entered by a long press or by
     * pen mode.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int LONG_DRAG = 3;

    private final String TAG = "S_VIEW";
    private SurfaceHolder holder;
    private Thread renderThread = null;
    private Context context;
    volatile boolean running = false;

    private Pole pole;
    private Bitmap framebuffer;
    private ColorSurfaceGraph graph;

    /**
     * Index into pins of the next cell that pouring paints; paintOver resets it to 0.
     */
    private int pinsPos;
    private int pouringColor;
    /**
     * True while paintOver builds the queue; pouring returns early while it is set.
     */
    private Boolean pinsLock = false;

    /**
     * Cells already marked in the current fill, keyed by x + y * pole.width, which is unique for
     * in-range cells.
     */
    private HashMap<Integer, Boolean> poured = new HashMap<>();
    /**
     * Fill queue in breadth-first order from the seed; the render thread drains it one cell per
     * loop.
     */
    private ArrayList<Pin> pins = new ArrayList<>();

    /**
     * When set, every touch runs as LONG_DRAG, so moving a finger paints instead of panning.
     */
    private boolean penPaint ;
    private boolean isPouring;
    //------------------- scale
    int mode = NONE;
    /**
     * View size in pixels, set from getWidth and getHeight or by onMeasure before a rebuild.
     */
    private float _width, _height;
    private float[] matrixValues;
    private Matrix matrix;
    private Matrix invertMatrix;
    private MyScaleListener myScaleListener;
    private PointF last = new PointF();
    private PointF start = new PointF();
    /**
     * Bounds for saveScale; sizeInit replaces maxScale with pole.width / 10, so a 50-cell-wide
     * pole allows 5x.
     */
    private float minScale = 1f;
    private float maxScale = 3f;
    private ScaleListener scaleListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mLongDetector;
    /**
     * Zoom relative to the fitted view; 1 shows the whole pole.
     */
    private float saveScale = 1f;
    /**
     * Size of the pole on screen at saveScale 1, as set by sizeInit.
     */
    protected float origWidth, origHeight;
    int oldMeasuredWidth = 0, oldMeasuredHeight = 0;
    /**
     * Largest distance in view pixels between down and up that still counts as a tap.
     */
    static final float CLICK = 8f;
    private ITouchPoint iTouchPoint;
    private int color;

    /**
     * touchPoint reports a colour after a single cell is painted or after a queued fill is
     * drained; touchPour is asked before a fill starts, and false cancels it.
     */
    public interface ITouchPoint {
        void touchPoint(int color);
        boolean touchPour();
    }


    // ----------------------- LIFE CYCLE
    public ColorSurfaceView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ColorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorSurfaceView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        penPaint = false;
        isPouring = false;
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        graph = new ColorSurfaceGraph();
        scaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(context, scaleListener);
        mLongDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                activateLongDrag();
            }
        });
        matrix = new Matrix();
        invertMatrix = new Matrix();
        matrixValues = new float[9];
        setOnTouchListener(this);
        color = Color.WHITE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see each event before the switch, so onScaleBegin can set ZOOM and
        // onLongPress can set LONG_DRAG in time for this same event.
        mScaleDetector.onTouchEvent(event);
        mLongDetector.onTouchEvent(event);

        PointF curr = new PointF(event.getX(), event.getY());

        // In pen mode ACTION_DOWN keeps LONG_DRAG, so the first move already paints rather than
        // pans.
        if(penPaint)
            mode = LONG_DRAG;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                last.set(curr);
                start.set(last);
                if(mode != LONG_DRAG)
                    mode = DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                // Only one-finger panning moves the image. getFixDragTrans drops the delta on an
                // axis where the scaled content fits in the view, and fixTrans then pulls the
                // translation back into range.
                if (mode == DRAG) {
                    float deltaX = curr.x - last.x;
                    float deltaY = curr.y - last.y;
                    float fixTransX = getFixDragTrans(deltaX, _width, origWidth * saveScale);
                    float fixTransY = getFixDragTrans(deltaY, _height, origHeight * saveScale);
                    matrix.postTranslate(fixTransX, fixTransY);
                    fixTrans();
                    last.set(curr.x, curr.y);
                }
                // LONG_DRAG paints the cell under every move position.
                if(mode == LONG_DRAG)
                    clickInPole(curr.x, curr.y);
                break;

            case MotionEvent.ACTION_UP:
                if(mode==LONG_DRAG) {
                    mode = NONE;
                } else {
                    mode = NONE;
                    // A short tap paints one cell: down at (100,100) and up at (104,105) give a
                    // distance of about 6.4, below CLICK, so the cell is hit, while a 20-pixel pan
                    // is not.
                    float xDiff = Math.abs(curr.x - start.x);
                    float yDiff = Math.abs(curr.y - start.y);
                    float distance = (float) Math.sqrt(xDiff*xDiff + yDiff*yDiff);
                    if (CLICK > distance)
                        clickInPole(curr.x, curr.y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        // Scaling may have changed saveScale during this event, so the mask state is refreshed
        // every time.
        calcDrawMask();
        return true;
    }

    private void calcDrawMask() {
        // The mask fades in past 55% of maxScale and is fully opaque at 80%. Example: maxScale 3,
        // saveScale 2 gives overThreshold about 11.7 and alpha (int)(2.55 * 46.7) = 119.
        float overThreshold = saveScale * 100f / maxScale - 55f;

        if(overThreshold > 0f) {
            graph.setDrawMask(true);
            int alpha = (int) (2.55f*(overThreshold * 100f/25f));
            if(alpha > 255)
                alpha = 255;
            graph.setAlpha(alpha);
        } else {
            graph.setDrawMask(false);
        }
    }

    /**
     * Maps a view point to pole cell coordinates. The inverted matrix turns the view corners into
     * pole space, and since the matrix only ever holds scale and translation, a linear map between
     * them is exact. Example: scale 10 and translation (20,0) give pts[0] = -2 and kw = 0.1, so
     * touchX 55 becomes 5.5 - 2 = 3.5 and column 3.
     */
    private void clickInPole(float touchX, float touchY) {
        invertMatrix.set(matrix);
        invertMatrix.invert(invertMatrix);

        float[] pts = {0f,0f, _width, _height};
        invertMatrix.mapPoints(pts);

        float w1 = pts[2]-pts[0];
        float h1 = pts[3]-pts[1];

        float kw = w1/_width;
        float kh = h1/_height;

        int x = (int) (touchX * kw + pts[0]);
        int y = (int) (touchY * kh + pts[1]);

        touchPoint(x, y);
    }

    /**
     * In pouring mode a fill starts only on a cell that getPixel reports as non-white, which is a
     * numbered cell not yet painted its own colour, and only if the listener agrees. Otherwise one
     * cell is painted, but only while the mask is shown, which needs zoom past 55% of maxScale.
     */
    private void touchPoint(int x, int y) {
        if(isPouring) {
            if(mode == DRAG)
                return;
            if(pole.getPixel(x, y) != Color.WHITE && iTouchPoint.touchPour()) {
                paintOver(x, y);
            }
            return;
        }

        if (!graph.isDrawMask())
            return;

        // Pole.setPixel ignores background cells, out-of-range points and finished colours, but
        // the listener is told in every case.
        this.pole.setPixel(x, y, this.color);
        if (iTouchPoint != null)
            iTouchPoint.touchPoint(this.color);
    }

    /**
     * Reads the current translation and shifts it by the correction from getFixTrans on each axis,
     * so the image stays in its allowed range after a pan or scale.
     */
    void fixTrans() {
       matrix.getValues(matrixValues);
       float transX = matrixValues[Matrix.MTRANS_X];
       float transY = matrixValues[Matrix.MTRANS_Y];

       float fixTransX = getFixTrans(transX, _width, origWidth * saveScale);
       float fixTransY = getFixTrans(transY, _height, origHeight * saveScale);

       if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    //----------------------------pouring algorithm
    private synchronized void paintOver(int pX, int pY) {
        // Breadth-first flood fill from the touched cell over four-neighbours that getPixel
        // reports with the same colour, which is the cell's original colour, so the fill paints
        // cells their own colour. It only builds the queue; the render thread paints it later.
        int current = pole.getPixel(pX, pY);
        pouringColor = current;

        // Shared state is reset: pinsPos goes back to 0 so pouring starts at the seed, and the
        // previous fill's marks and queue are dropped.
        pinsLock = true;
        pinsPos = 0;
        poured.clear();
        pins.clear();
        pins.add(new Pin(pX, pY));
        ArrayList<Pin> newPins = new ArrayList<>();



        ArrayList<Pin> currentPins = new ArrayList<>();
        currentPins.addAll(pins);

        // Each pass collects the next ring of neighbours in newPins and marks them in poured,
        // which testPin checks. pins receives each ring once it has been processed. The loop stops
        // when a ring finds no new cell or when pins has grown past 500.
        while (true) {
            for (Pin pin : currentPins) {

                if (testPin(pin.x + 1, pin.y, current)) {
                    newPins.add(new Pin(pin.x + 1, pin.y));
                    putPix(pin.x + 1, pin.y);
                }

                if (testPin(pin.x - 1, pin.y, current)) {
                    newPins.add(new Pin(pin.x - 1, pin.y));
                    putPix(pin.x - 1, pin.y);
                }

                if (testPin(pin.x, pin.y + 1, current)) {
                    newPins.add(new Pin(pin.x, pin.y + 1));
                    putPix(pin.x, pin.y + 1);
                }

                if (testPin(pin.x, pin.y - 1, current)) {
                    newPins.add(new Pin(pin.x, pin.y - 1));
                    putPix(pin.x, pin.y - 1);
                }
            }
            this.pins.addAll(currentPins);
            currentPins.clear();
            currentPins.addAll(newPins);

            if (newPins.size() == 0 || this.pins.size() > 500)
                break;
            newPins.clear();
        }

        pinsLock = false;
    }

    /**
     * A neighbour joins the fill when getPixel gives the fill colour and it is not marked yet.
     * Out-of-range cells read as WHITE, which never equals a fill colour, so the grid edge stops
     * the fill.
     */
    private boolean testPin(int x, int y, int current) {
        return pole.getPixel(x, y) == current && poured.get(x + y * pole.width) == null;
    }

    private void putPix(int x, int y) {
        poured.put((x + y * pole.width), true);
    }

    /**
     * Called once per rendered frame. Each call paints one queued cell. When a queued pour is
     * exhausted, it clears pins and reports pouringColor once; with nothing queued it does nothing.
     */
    private synchronized void pouring(float deltaTime) {
        if (pinsLock)
            return;

        if(pinsPos >= pins.size()) {
            if (pins.size() > 0) {
                pins.clear();
                iTouchPoint.touchPoint(pouringColor);
            }
            return;
        }

        Pin pin = pins.get(pinsPos);
        // Pole.setPixel may still refuse a queued cell, but pinsPos advances either way.
        pole.setPixel(pin.x, pin.y, pouringColor);
        pinsPos++;
    }

    // ------------------------ RENDER RUN LIFE CYCLE .....
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // setPole must come first: createCanvas and sizeInit read the pole. onMeasure passes no
        // holder: it has set the new size, which getWidth and getHeight don't give before layout.
        if (holder != null) {
            _width = getWidth();
            _height = getHeight();
        }
        oldMeasuredWidth = (int) _width;
        oldMeasuredHeight = (int) _height;

        // The framebuffer matches the view size; graph draws into it, and run copies it to the
        // surface on each presented frame.
        framebuffer = Bitmap.createBitmap((int) _width, (int) _height, Bitmap.Config.RGB_565);
        graph.createCanvas(pole, _width, _height, framebuffer);
        // onResume starts the render thread only when none is running, so this restarts the thread
        // that onMeasure stopped.
        onResume();
    }

    /**
     * Fits the pole to the view and resets zoom and mask before starting the render thread; a call
     * while running does nothing.
     */
    public void onResume() {
        if(!this.running) {
            sizeInit();
            saveScale = 1f;
            graph.setDrawMask(false);
            this.running = true;
            renderThread = new Thread(this);
            renderThread.start();
        }
    }

    /**
     * setScale replaces the whole matrix with the fit scale, the smaller of the two ratios, and
     * the leftover space is split evenly to centre the pole. Example: view 1080 x 1920 and pole 50
     * x 50 give scale 21.6, redundantYSpace 420, redundantXSpace 0, origWidth and origHeight 1080,
     * and maxScale 5.
     */
    private void sizeInit() {
        float scale = Math.min(_width / pole.width, _height / pole.height);
        matrix.setScale(scale, scale);
        float redundantYSpace = (_height - (scale * pole.height)) ;
        float redundantXSpace = (_width - (scale * pole.width)) ;
        redundantYSpace /= 2;
        redundantXSpace /= 2;
        matrix.postTranslate(redundantXSpace, redundantYSpace);
        origWidth = _width - 2 * redundantXSpace;
        origHeight = _height - 2 * redundantYSpace;
        maxScale = pole.width / 10f;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Clearing running ends the render loop after its current iteration, and join waits for it so
     * the thread is done with the surface; an interrupt ends the wait and is ignored.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.running = false;
        try {
            renderThread.join();
        } catch (InterruptedException e) { }
    }

    /**
     * Same stop as surfaceDestroyed; a later onResume starts a new thread.
     */
    public void onPause() {
        this.running = false;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Restarts only on a real, nonzero size change once a render thread exists. It stops the
        // thread, resets gesture state and the matrix, then rebuilds through surfaceCreated with no
        // holder, so that the new size is kept.
        if(_width == width && _height == height)
            return;
        if((width == 0) ||(height == 0))
            return;
        if(renderThread == null)
            return;

        this.running = false;
        try {
            renderThread.join();
        } catch (InterruptedException e) {}

        // A new detector drops any half-finished pinch from the old size.
        scaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(context, scaleListener);
        last = new PointF();
        start = new PointF();
        mode = NONE;
        saveScale = 1f;
        _height = height;
        _width = width;
        // sizeInit sets the fit scale again when surfaceCreated calls onResume.
        matrix = new Matrix();
        surfaceCreated((SurfaceHolder) null);
    }



    /**
     * Spins without drawing or pouring while the surface is invalid. Otherwise deltaTime is the
     * seconds since the previous iteration, graph.present decides whether a frame is drawn, and
     * the framebuffer is stretched to the canvas clip bounds. pouring runs on every valid
     * iteration, drawn or not, so a queued fill advances one cell per loop.
     */
    public void run() {
        float deltaTime;
        long startTime = System.nanoTime();
        Rect dstRect = new Rect();
        while (running) {
            if (!holder.getSurface().isValid())
                continue;

            deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();

            if (graph.present(matrix, deltaTime)) {
                Canvas c = holder.lockCanvas();
                c.getClipBounds(dstRect);
                c.drawBitmap(framebuffer, null, dstRect, null);
                holder.unlockCanvasAndPost(c);
            }
            pouring(deltaTime);
        }
    }

    // ------------------------------ GETTERS AND SETTERS
    public void setPole(Pole pole) {
        this.pole = pole;
    }

    /**
     * Stores the colour for single-cell painting and passes it to graph.
     */
    public void setColor(int color) {
        if(color == Color.WHITE)
            this.color = Color.WHITE;
        else {
            this.color = color;
        }
        graph.setPaintColor(color);
    }

    public void setPen(boolean pen) {
        penPaint = pen;
    }

    public int getColor() {
        return this.color;
    }


    public void activateLongDrag() {
        mode = LONG_DRAG;
    }

    /**
     * scale clamps the product, so from saveScale 2 with maxScale 5 the product 10 is cut to 5 and
     * the matrix gets factor 2.5.
     */
    public void scaleToMax() {
        scaleListener.scale( maxScale, _width/2f, _height/2 );
        calcDrawMask();
        invalidate();
    }

    /**
     * Factor 1 / saveScale brings saveScale back to exactly 1 and the image back to its fitted
     * size.
     */
    public void scaleToMin() {
        scaleListener.scale( (1f/saveScale), _width/2f, _height/2 );
        calcDrawMask();
        invalidate();
    }

    public boolean isScaled() {
        return (saveScale > 1f);
    }

    /**
     * ScaleListener.onScale calls this listener on every pinch step, so it needs to be set before
     * the user can pinch.
     */
    public void setScaleListener(MyScaleListener scaleListener) {
        this.myScaleListener = scaleListener;
    }


    public void setiTouchPoint(ITouchPoint iTouchPoint) {
        this.iTouchPoint = iTouchPoint;
    }

    /**
     * In pouring mode a touch starts a fill instead of painting a single cell.
     */
    public void setPouring(boolean pouring) {
        this.isPouring = pouring;
    }

    //--------------------- SCALES
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Entering ZOOM stops ACTION_MOVE from panning for the rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            scale(scaleFactor, detector.getFocusX(), detector.getFocusY());
            myScaleListener.onScale();
            return true;
        }

        /**
         * Keeps saveScale within minScale and maxScale and rewrites scaleFactor so the matrix
         * changes by exactly the clamped amount: at saveScale 4 with maxScale 5, a factor of 2
         * becomes 1.25. While the content fits the view on either axis it scales about the view
         * centre; once it overflows both, it follows the pinch focus.
         */
        public void scale(float scaleFactor, float fx, float fy) {
            float origScale = saveScale;
            saveScale *= scaleFactor;
            if (saveScale >= maxScale) {
                saveScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (saveScale <= minScale) {
                saveScale = minScale;
                scaleFactor = minScale / origScale;
            }

            if (origWidth * saveScale <= _width || origHeight * saveScale <= _height)
                matrix.postScale(scaleFactor, scaleFactor, _width / 2, _height / 2);
            else
                matrix.postScale(scaleFactor, scaleFactor, fx, fy);

            fixTrans();
        }
    }

    /**
     * A pan delta is dropped on an axis where the content fits, since the image may not move
     * there.
     */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    /**
     * Returns the shift that brings trans into its allowed range. Content that fits may sit
     * anywhere inside the view, in the range 0 to view - content; larger content must cover the
     * view, in the range view - content to 0. Example: view 1080, content 2160 and trans 100 give
     * the range -1080 to 0 and return -100, while trans -500 returns 0.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;

        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

}
