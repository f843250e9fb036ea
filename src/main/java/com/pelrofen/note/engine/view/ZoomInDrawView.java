/*
 * Draws a region of the ZoomController's content through a matrix that moves the chosen rectangle
 * to the origin and applies the controller's scale, then outlines the view in its cursor colour; a
 * disabled view shows plain gray instead. On release, the rightmost x reached while dragging is
 * mapped back through the inverse of that matrix and sent to the controller as a cursor move or
 * update. The drawing pass stores the matrix in drawState and the touch path inverts it, so touch
 * mapping uses whatever the latest enabled draw stored. As an observer it redraws on every
 * notification.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelrofen.note.engine.NoteLog;

import java.util.Observable;

public class ZoomInDrawView extends DrawView {

    protected ZoomController zoomController;
    private int cursorX;
    private int layoutMode;
    private int maxCursorX;
    private boolean pendingRedraw;
    /**
     * These paints are static, so every instance that selects the blue or green cursor shares one
     * Paint object, and changing it changes all of them.
     */
    private static Paint blueStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        blueStrokePaint.setStyle(Paint.Style.STROKE);
        blueStrokePaint.setColor(Color.BLUE);
        blueStrokePaint.setStrokeWidth(8);
    }

    private static Paint greenStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        greenStrokePaint.setStyle(Paint.Style.STROKE);
        greenStrokePaint.setColor(Color.GREEN);
        greenStrokePaint.setStrokeWidth(8);
    }

    private static Paint redStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        redStrokePaint.setStyle(Paint.Style.STROKE);
        redStrokePaint.setColor(Color.RED);
        redStrokePaint.setStrokeWidth(8);
    }

    private static Paint grayFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        grayFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        grayFillPaint.setColor(Color.GRAY);
    }

    public ZoomInDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // cursorPaint's initializer has already run here, since field initializers execute after
        // super() returns; this black 3 px stroke is replaced by useBlueCursor or useGreenCursor.
        cursorPaint.setStrokeWidth(3);
        cursorPaint.setColor(Color.BLACK);
        cursorPaint.setStyle(Paint.Style.STROKE);
        touchEnabled = true;
        setBackgroundColor(Color.BLACK);
    }

    public ZoomInDrawView(Context context) {
        this(context,null);
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    /**
     * Clearing maxCursorX lets the next release update the cursor at any x greater than 0.
     */
    public void resetCursor() {
        maxCursorX = 0;
    }

    public void useBlueCursor() {
        cursorPaint = blueStrokePaint;
    }

    public void useGreenCursor() {
        cursorPaint = greenStrokePaint;
    }

    private float[] touchPoint = new float[2];
    private Matrix drawMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    protected Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Float scaleFactor;
    protected boolean cursorMovePending;
    protected boolean touchEnabled;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        NoteLog.log("ZoomInDrawView","onMeasure height:"
                        + getMeasuredHeight() + " width:"
                        + getMeasuredWidth());
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (!isEnabled()) {
            canvas.drawRect(0, 0, getWidth(),
                    getHeight(), grayFillPaint);
        } else {
            // Drawing goes into an offscreen layer that restore() composites back onto the canvas.
            canvas.saveLayer(0, 0, getWidth(),
                    getHeight(), null,
                    Canvas.ALL_SAVE_FLAG);

            // applyMatrix resets the matrix first, so the second call alone determines drawMatrix,
            // which the drawing below and the touch mapping read through the draw state.
            applyMatrix(drawMatrix, scaleFactor);
            applyMatrix(drawMatrix, zoomController.getScale());
            drawState.matrix.set(drawMatrix);
            super.onDraw(canvas);
            // draw the separator
            Paint p = new Paint();
            p.setStrokeWidth(3);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.BLACK);
            canvas.drawLine(0, 0, getWidth(), 0, p);
            // Outlines the whole view in the cursor colour.
            canvas.drawRect(0, 0, getWidth(), getHeight(), cursorPaint);
            canvas.restore();

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // layout mode 0 shows the drawing rect, 1 the next rect, 2 the combined rect
    protected void applyMatrix(Matrix matrix, Float scaleFactor) {

        // Any other mode leaves this identity matrix, so content is drawn unshifted and unscaled.
        matrix.reset();
        if (layoutMode == 0) {
            RectF tempRectF = zoomController.getDrawingRect();
            // For a rect at left 100, top 50 and scale 2, content point (150, 80) lands at view
            // point (100, 60).
            matrix.postTranslate(-tempRectF.left, -tempRectF.top);
            matrix.postScale(zoomController.getScale(), zoomController.getScale());
            scaleFactor = zoomController.getScale();
        } else if (layoutMode == 1) {

            RectF nextRectF = zoomController.getNextRect();
            matrix.postTranslate(-nextRectF.left, -nextRectF.top);
            matrix.postScale(zoomController.getScale(), zoomController.getScale());
            scaleFactor = zoomController.getScale();
            NoteLog.log("ZoomInDrawView","onDraw left:" + nextRectF.left + " top:"
                    + nextRectF.top);
            NoteLog.log("ZoomInDrawView","onDraw matrix:" + drawMatrix);
        } else if (layoutMode == 2) {

            RectF combinedRectF = zoomController.getCombinedRect();
            matrix.postTranslate(-combinedRectF.left, -combinedRectF.top);
            matrix.postScale(zoomController.getScale(), zoomController.getScale());
            scaleFactor = zoomController.getScale();
            NoteLog.log("ZoomInDrawView","onDraw left:" + combinedRectF.left + " top:"
                    + combinedRectF.top);
            NoteLog.log("ZoomInDrawView","onDraw matrix:" + drawMatrix);
        }
    }

    public void setState(boolean cursorMovePending, boolean touchEnabled) {
        this.cursorMovePending = cursorMovePending;
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        NoteLog.log("ZoomInDrawView","not true!");
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // cursorX only grows during a gesture, keeping the largest finger x minus 15 dp: at
            // density 2 the pad is 30 px, so a finger at 300 gives 270 and a later 250 leaves it
            // at 270.
            float scale = getResources().getDisplayMetrics().density;
            int pad = (int) (15 * scale);
            cursorX = Math.max((int) (event.getX() - pad), cursorX);

        }
        if (event.getAction() == MotionEvent.ACTION_UP && cursorMovePending) {
            NoteLog.log("ZoomInDrawView","moveCursorX()");
            // The inverse of the last drawn matrix turns view x into content x; with
            // translate(-100, -50) and scale 2, view x 270 maps back to 235. Only x is read
            // afterwards, so the y of 1 has no effect.
            drawState.matrix.invert(inverseMatrix);
            touchPoint[0] = cursorX;
            touchPoint[1] = 1;
            inverseMatrix.mapPoints(touchPoint);
            zoomController.moveCursorX((int) touchPoint[0]);
            // Pending mode is one-shot: after one move, later releases go to the touchEnabled
            // branch.
            cursorMovePending = false;
        }

        else if (event.getAction() == MotionEvent.ACTION_UP && touchEnabled) {
            if (zoomController != null) {
                drawState.matrix.invert(inverseMatrix);
                touchPoint[0] = cursorX;
                touchPoint[1] = 1;
                // maxCursorX is compared in view pixels before mapping, so a release must reach
                // further right than any earlier one since resetCursor; a release with no prior
                // MOVE has cursorX 0 and never passes.
                if (touchPoint[0] > maxCursorX) {
                    maxCursorX = (int) touchPoint[0];

                    inverseMatrix.mapPoints(touchPoint);
                    if (useAltAction) {
                        zoomController.updateCursorAlt((int) touchPoint[0]);
                    } else {
                    	NoteLog.log("ZoomInDrawView","update!");
                        zoomController.updateCursor((int) touchPoint[0]);

                    }
                }
            }
        }

        if(event.getAction() == MotionEvent.ACTION_UP){
            // Resetting on each release makes the next gesture track its rightmost x from 0.
            cursorX = 0;
        }
        // Every event also goes to DrawView's handling, whose return value is this method's
        // result.
        return super.onTouchEvent(event);
    }

    protected boolean useAltAction;

    @Override
    public void update(Observable observable, Object arg) {
        // invalidate schedules onDraw, which re-reads the controller's rectangles and scale.
        invalidate();
    }
}
