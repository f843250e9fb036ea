/*
 * Draws a draggable handle along the top of the view, a vertical line under its centre and a
 * translucent red mask from that line to the right edge, and reports the handle's centre x to an
 * InputBoxCallback. onSizeChanged places the handle 150 px left of the right edge, and
 * onTouchEvent then moves it horizontally within a band near that edge. activate gives the active
 * red look, while setActive always switches to an inactive gray handle. Only the active state
 * draws the line and mask and lets drags move the handle.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.note.engine.NoteLog;

public class InputBoxView extends View {
    private Rect handleRect;
    private Rect touchRect;
    private Paint linePaint;
    private Paint borderPaint;
    private Paint maskPaint;
    private Paint handlePaint;
    private int lastTouchX;
    private InputBoxCallback callback;
    private boolean isActiveState;
    private boolean canDrag;
    private float centerOffset;
    private int maxWidth;
    private Rect boundsRect;
    private static int scaledSize = 10;
    /**
     * Distances in px from the right edge: a dragged handle's centre stays between width minus 200
     * and width minus 20, e.g. 880 to 1060 on a 1080 px view.
     */
    private float minSprtLineToRightEdgeX =200;
    private float maxSprtLineToRightEdgeX =20;
    /**
     * Starting distance of the handle centre from the right edge, applied in onSizeChanged.
     */
    private float suggestXToRightEdge = 150;
    private int handleWidth = 60;
    private int handleHeight = 40;

    @Override
    public float getX() {
        return handleRect.centerX();
    }

    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new InputBoxGestureListener(this);

    public InputBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(suggestXToRightEdge>minSprtLineToRightEdgeX
            &&suggestXToRightEdge<maxSprtLineToRightEdgeX){
            throw new IllegalArgumentException( "suggestXToRightEdge must value between " +
                    "mMinSprtLineToRightEdgeX and " +
                    "mMaxSprtLineToRightEdgeX" );
        }
        gestureDetector = new GestureDetector(gestureListener);
    }

    public InputBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Paints and the active state are set up here, after the three-argument constructor has
        // created the gesture detector.
        initView();
    }

    private void initView() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(2);
        
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.RED);
        maskPaint.setAlpha(100);
        
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.GRAY);
        handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        boundsRect = new Rect();
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scaledSize = (int)(scaledSize * dm.density);
        
        // Starts active, so the handle is red and drags can move it from the first touch.
        activate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Example: on a 1080 px wide view x is 930, so the handle spans 900 to 960 across and 0 to
        // 40 down.
        final int x = (int) (getWidth() - suggestXToRightEdge);
        handleRect = new Rect(x - (handleWidth/2), 0,
                x + (handleWidth/2), handleHeight);
        // touchRect is allocated once here and refilled on each touch in onTouchEvent.
        touchRect = new Rect();
        
        maxWidth = w - 100;

        NoteLog.log("InputBoxView",handleRect.toShortString());
    }

    public boolean isActive() {
        return isActiveState;
    }

    /**
     * Turns on dragging and the red line and mask, and reports the current handle centre through
     * the callback.
     */
    final void activate() {
        isActiveState = true;
        canDrag = true;
        
        handlePaint.setColor(Color.RED);
        handlePaint.setAlpha(255);
        
        if(callback != null) {
            callback.onCursorChanged(true, handleRect.centerX());
        }
    }
    
    /**
     * Always makes the view inactive, grays the handle and reports x 0 through the callback;
     * canDrag is left as it is, but moves still stop because they also need isActive.
     */
    private void setActive(boolean active) {

        isActiveState = false;
        
        handlePaint.setColor(Color.GRAY);
        handlePaint.setAlpha(100);
        
        if(callback != null) {
            callback.onCursorChanged(false, 0);
        }
    }

    /**
     * Outside EXACTLY the width is 80 plus padding, capped by an AT_MOST size: padding 10 and 10
     * gives 100, and AT_MOST 60 cuts that to 60.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //fill parent or accurate
            result = specSize;
        } else {
            result = getPaddingLeft() + 80 + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //fill parent or accurate
            result = specSize;
        } else {
            result = getPaddingTop() + 100 + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                //containt (wrap_content)
                result = Math.min(result, specSize);
            }
        }
        // result / 2 is integer division, e.g. 101 gives 50; onMeasure then replaces centerOffset
        // with the measured width minus 150.
        centerOffset = result / 2;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Line and mask both start at the handle centre, so everything right of the cursor is
        // masked.
        if(isActiveState){
            //draw line
            canvas.drawLine(
                    handleRect.centerX(), 0,
                    handleRect.centerX() + 1,
                    getHeight(),
                    linePaint);

            //draw mask
            canvas.drawRect(
                    handleRect.centerX(), 0,
                    getWidth(), getHeight(),
                    maskPaint);
        }
        
        //draw handle
        canvas.drawRect(handleRect, handlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = measureWidth(widthMeasureSpec);
        final int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        centerOffset = getMeasuredWidth() - suggestXToRightEdge;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getVisibility() != VISIBLE) {
            return false;
        }

        final Rect rect = new Rect();
        final float bot = getWidth() - minSprtLineToRightEdgeX;
        final float top = getWidth() - maxSprtLineToRightEdgeX;

        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        
        // The hit area is the handle grown by 20 px on every side; a touch inside it that the
        // gesture detector consumes ends handling here.
        touchRect.set(handleRect.left - 20, handleRect.top - 20,
                     handleRect.right + 20, handleRect.bottom + 20);
        if (touchRect.contains(x, y) && gestureDetector.onTouchEvent(ev)) {
            NoteLog.log("InputBoxView","onTouchEvent() "
                    + "mGestureDetector.onTouchEvent():" + true);
            return true;
        }
        
        boolean retCode = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (canDrag) {
                lastTouchX = x;
                touchRect.set(handleRect.left - 20, handleRect.top - 20,
                             handleRect.right + 20, handleRect.bottom + 20);
                // Returning false on ACTION_DOWN outside the hit area means Android sends this
                // view no further events of that gesture, so drags start only near the handle.
                retCode = touchRect.contains(x, y);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        // CANCEL and UP move the handle just like MOVE, so the final finger position is applied
        // too.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
        	if (canDrag && isActive()) {
        		// Moves horizontally only, by the change since the last event. For example, last
        		// 500 and now 520 shifts the handle 20 px right, its centre kept between bot and top.
        		handleRect.offset(Math.max((int) bot, Math.min((int) top,
        		        handleRect.centerX() + x - lastTouchX)) - handleRect.centerX(), 0);
        		lastTouchX = x;
        		
        		// The callback receives the clamped centre, not the raw finger x.
        		if(callback != null)
        		    callback.onCursorChanged(true, handleRect.centerX());
        		invalidate();
        		retCode = true;
        	}
        default:
            break;
        }

        return retCode;
    }
}
