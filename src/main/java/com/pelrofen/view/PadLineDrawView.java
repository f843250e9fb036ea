/*
 * Drawing view built on NewMoveableDrawView with moving turned off. It fits its transform to a
 * note page and adds two overlays: a pen-point marker at the last touch position, and, while
 * drawing in touch mode 1, the cached background and foreground bitmaps. onTouchEvent records each
 * touch coordinate before delegating, and drawOverlay maps that point through the inverse of the
 * view transform and then the draw controller's transform.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.note.engine.model.NoteDocument;
import com.pelrofen.note.engine.view.NewMoveableDrawView;

public class PadLineDrawView extends NewMoveableDrawView
{
    private Drawable penPointDrawable;
    private float[] touchPoint;
    
    public PadLineDrawView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.touchPoint = new float[2];
        this.setMoveable(false);
        this.penPointDrawable = this.getResources().getDrawable(com.pelrofen.notes.R.drawable.ic_pen_point);
        final int halfWidth = this.penPointDrawable.getIntrinsicWidth() / 2;
        final int halfHeight = this.penPointDrawable.getIntrinsicHeight() / 2;
        // The bounds are centered on the origin, so translating the canvas to a point centers the
        // marker on it.
        this.penPointDrawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
    }
    
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        this.centerMatrix(transform.matrix, true, true);
        if (document != null) {
            // Scale from page units to view pixels; for example, a 1080-pixel-wide view and a
            // 540-wide page give 2.0.
            pageScale = width * 1.0f / document.getPage().getWidth();
        }
        // The background is resized only while the view is visible.
        if (this.getVisibility() == View.VISIBLE) {
            background.setBounds(width, height);
        }
        this.applyTransform(transform.matrix, transform.scale);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(new Rect(0, 0, width, height));
        }
    }
    
    @Override
    public void setDocument(final NoteDocument newDocument) {
        super.setDocument(newDocument);
        transform.matrix.reset();
        transform.scale = 1.0f;
        pageScale = 1.0f;
        // transform.scale was reset to 1 just above, so the zoom is 0.75 times the page style
        // scale; a style scale of 2 gives 1.5. newDocument must not be null because its page is
        // read.
        this.setTransform(0.0f, 0.0f, 0.75f * newDocument.getPage().getStyle().getScale() / transform.scale);
    }
    
    @Override
    protected void drawOverlay(final Canvas canvas) {
        if (this.penPointEnabled && this.touching) {
            // Map the last touch position into canvas coordinates
            transform.matrix.invert(this.tempMatrix);
            this.tempMatrix.postConcat(drawController.getTransform().matrix);
            final float[] point = new float[2];
            this.tempMatrix.mapPoints(point, this.touchPoint);
            canvas.save();
            canvas.translate(point[0], point[1]);
            this.penPointDrawable.draw(canvas);
            canvas.restore();
        }
        if (this.getVisibility() == View.VISIBLE && this.showCache && drawController.isDrawing() && touchMode == 1) {
            final Matrix matrix = new Matrix();
            // Chain for the cache bitmaps: cacheMatrix, then the inverse of the current view
            // transform, then the controller transform.
            this.tempMatrix.set(this.cacheMatrix);
            transform.matrix.invert(matrix);
            this.tempMatrix.postConcat(matrix);
            this.tempMatrix.postConcat(drawController.getTransform().matrix);
            canvas.drawBitmap(backgroundBitmap, this.tempMatrix, this.bitmapPaint);
            canvas.drawBitmap(foregroundBitmap, this.tempMatrix, this.bitmapPaint);
        }
    }
    
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Stored in view coordinates before the base class handles the event, so the next overlay
        // draw uses the latest position.
        this.touchPoint[0] = motionEvent.getX();
        this.touchPoint[1] = motionEvent.getY();
        return super.onTouchEvent(motionEvent);
    }
}
