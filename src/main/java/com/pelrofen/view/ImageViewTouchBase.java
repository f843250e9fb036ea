/*
 * Image view that shows one bitmap through a matrix built from two parts: baseMatrix fits the
 * bitmap, with its rotation, inside the view, and suppMatrix holds zoom and pan on top of that.
 * getDisplayMatrix multiplies them. The zoom methods edit suppMatrix and then push the product to
 * setImageMatrix, and most of them follow with center to pull the image back against the view
 * edges; panBy only edits suppMatrix. Setting a bitmap before the view has a width is deferred
 * until onLayout. An optional drawable can be painted beneath the bitmap, sized from the mapped
 * bitmap rectangle.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView
{
    /**
     * Upper bound used by zoomTo. It stays 0 until setBitmapState runs on a laid-out view, which
     * sets it to 4 with a bitmap or 1 without one.
     */
    float maxScale;
    float minScale;
    /**
     * Cap on the fit scale in computeFitMatrix; at 1.0 a bitmap smaller than the view is centered
     * at its own size, not enlarged.
     */
    float fitScaleLimit;
    protected BitmapState bitmapState;
    protected boolean showDrawable;
    protected Drawable drawable;
    /**
     * Extra pixels added to the bitmap height when fitting and centering, and to the bottom of the
     * drawable's bounds.
     */
    protected int drawableOffset;
    protected Handler handler;
    int viewWidth;
    int viewHeight;
    /**
     * Holds at most one deferred action; a second call before layout replaces the first.
     */
    private Runnable pendingRunnable;
    private BitmapRecycler callback;
    private RectF tempRect;
    protected Matrix baseMatrix;
    protected Matrix suppMatrix;
    /**
     * Scratch matrix reused by getDisplayMatrix, so a returned display matrix is overwritten by
     * the next call.
     */
    private final Matrix displayMatrix;
    /**
     * Scratch array for the nine values of a Matrix, overwritten by every getMatrixValue call.
     */
    private final float[] matrixValues;
    
    public ImageViewTouchBase(final Context context) {
        super(context);
        this.baseMatrix = new Matrix();
        this.suppMatrix = new Matrix();
        this.displayMatrix = new Matrix();
        this.matrixValues = new float[9];
        this.bitmapState = new BitmapState(null);
        this.tempRect = new RectF();
        // -1 means no layout has happened yet; onLayout replaces both values with the real size.
        this.viewWidth = -1;
        this.viewHeight = -1;
        this.minScale = 1.0f;
        this.fitScaleLimit = 1.0f;
        // Bound to the thread that constructs the view; zoom animation steps are posted to it.
        this.handler = new Handler();
        this.pendingRunnable = null;
        this.init();
    }
    
    public ImageViewTouchBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.baseMatrix = new Matrix();
        this.suppMatrix = new Matrix();
        this.displayMatrix = new Matrix();
        this.matrixValues = new float[9];
        this.bitmapState = new BitmapState(null);
        this.tempRect = new RectF();
        this.viewWidth = -1;
        this.viewHeight = -1;
        this.minScale = 1.0f;
        this.fitScaleLimit = 1.0f;
        this.handler = new Handler();
        this.pendingRunnable = null;
        this.init();
    }
    
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewWidth = right - left;
        this.viewHeight = bottom - top;
        // The field is cleared before the action runs, so an action that defers a new bitmap again
        // is not wiped out afterwards.
        final Runnable pendingRunnable = this.pendingRunnable;
        if (pendingRunnable != null) {
            this.pendingRunnable = null;
            pendingRunnable.run();
        }
    }
    
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        boolean handled = true;
        // The first back press (repeat count 0) starts tracking so that onKeyUp sees isTracking.
        // Other keys and repeated presses get the default ImageView handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getRepeatCount() != 0) {
            handled = super.onKeyDown(keyCode, keyEvent);
        } else {
            keyEvent.startTracking();
        }
        return handled;
    }
    
    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        boolean handled;
        // A tracked back release is consumed only while zoomed in past 1.0, and it returns to the
        // fitted size. Otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.isTracking() && !keyEvent.isCanceled() && this.getScale() > 1.0f) {
            this.zoomToCenter(1.0f);
            handled = true;
        }
        else {
            handled = super.onKeyUp(keyCode, keyEvent);
        }
        return handled;
    }
    
    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        this.setBitmapInternal(bitmap, 0);
    }
    
    private void setBitmapInternal(final Bitmap bitmap, final int rotation) {
        // The new bitmap is installed before the old one goes to the recycler, so the view no
        // longer shows the old bitmap by then. The old bitmap is recycled only if it is non-null,
        // differs from the new one and a callback exists.
        super.setImageBitmap(bitmap);
        final Drawable drawable = this.getDrawable();
        if (drawable != null) {
            drawable.setDither(true);
        }
        final Bitmap oldBitmap = this.bitmapState.getBitmap();
        this.bitmapState.setBitmap(bitmap);
        this.bitmapState.setRotation(rotation);
        if (oldBitmap != null && oldBitmap != bitmap && this.callback != null) {
            this.callback.recycle(oldBitmap);
        }
    }
    
    public void setDrawable(final Drawable drawable, final int drawableOffset) {
        this.drawable = drawable;
        this.drawableOffset = drawableOffset;
    }
    
    public void setDrawableEnabled(final boolean showDrawable) {
        // Becomes true only if setDrawable was called first with a non-null drawable.
        this.showDrawable = (this.drawable != null && showDrawable);
    }
    
    public void setBitmap(final Bitmap bitmap, final boolean resetZoom) {
        this.setBitmapState(new BitmapState(bitmap), resetZoom, null);
    }
    
    public void setBitmapWithCallback(final Bitmap bitmap, final boolean resetZoom, final Runnable runnable) {
        this.setBitmapState(new BitmapState(bitmap), resetZoom, runnable);
    }
    
    public void setBitmapState(final BitmapState bitmapState, final boolean resetZoom, final Runnable runnable) {
        if (this.getWidth() <= 0) {
            // Not laid out yet: apply once onLayout has run
            this.pendingRunnable = new DeferredBitmapSet(this, bitmapState, resetZoom, runnable);
        }
        else {
            if (bitmapState.getBitmap() != null) {
                // The fit is computed before the bitmap is installed, so the base matrix already
                // matches the new bitmap when setImageMatrix runs below.
                this.computeFitMatrix(bitmapState, this.baseMatrix);
                this.setBitmapInternal(bitmapState.getBitmap(), bitmapState.getRotation());
            }
            else {
                this.baseMatrix.reset();
                this.setImageBitmap(null);
            }
            // With resetZoom false, the previous zoom and pan in suppMatrix are kept on top of the
            // new fit.
            if (resetZoom) {
                this.suppMatrix.reset();
            }
            this.setImageMatrix(this.getDisplayMatrix());
            // Read after the bitmap state has been updated: 4 when a bitmap was set, 1 after the
            // null branch.
            this.maxScale = this.getDefaultMaxScale();
            if (runnable != null) {
                runnable.run();
            }
        }
    }
    
    /**
     * Returns null when there is no bitmap. Otherwise it shifts suppMatrix so that an axis
     * narrower than the view is centered and a larger axis leaves no gap at either edge, and it
     * returns the shift applied.
     */
    protected PointF center(final boolean horizontal, final boolean vertical) {
        PointF pointF;
        if (this.bitmapState.getBitmap() == null) {
            pointF = null;
        }
        else {
            float deltaX = 0.0f;
            final Matrix displayMatrix = this.getDisplayMatrix();
            final RectF rectF = new RectF(0.0f, 0.0f, this.bitmapState.getBitmap().getWidth(), this.bitmapState.getBitmap().getHeight() + this.drawableOffset);
            displayMatrix.mapRect(rectF);
            final float height = rectF.height();
            final float width = rectF.width();
            float deltaY;
            if (vertical) {
                final int availableHeight = this.getHeight();
                if (height < availableHeight) {
                    // Example with a view 1000 high and a mapped image 600 high with its top at
                    // 100: deltaY = (1000-600)/2 - 100 = 100, so the top moves to 200 and the gaps
                    // are 200 above and below.
                    deltaY = (availableHeight - height) / 2.0f - rectF.top;
                }
                else if (rectF.top > 0.0f) {
                    // The image is taller than the view but starts below its top edge, so it is
                    // pulled up flush. For example, top 50 gives deltaY -50.
                    deltaY = -rectF.top;
                }
                else {
                    deltaY = 0.0f;
                    if (rectF.bottom < availableHeight) {
                        // The top is already above the view, so only a gap at the bottom is
                        // closed. For example, with a view height of 1000 and the bottom at 900,
                        // deltaY is 100.
                        deltaY = this.getHeight() - rectF.bottom;
                    }
                }
            }
            else {
                deltaY = 0.0f;
            }
            // Same rule for the width. When the image is wider than the view and both edges lie
            // outside it, deltaX stays 0.
            if (horizontal) {
                final int availableWidth = this.getWidth();
                if (width < availableWidth) {
                    deltaX = (availableWidth - width) / 2.0f - rectF.left;
                }
                else if (rectF.left > 0.0f) {
                    deltaX = -rectF.left;
                }
                else if (rectF.right < availableWidth) {
                    deltaX = availableWidth - rectF.right;
                }
            }
            this.panBy(deltaX, deltaY);
            this.setImageMatrix(this.getDisplayMatrix());
            pointF = new PointF(deltaX, deltaY);
        }
        return pointF;
    }
    
    private void init() {
        this.setScaleType(ScaleType.MATRIX);
    }
    
    /**
     * Index 0 is the x-scale entry in Matrix's value layout.
     */
    public float getMatrixValue(final Matrix matrix, final int index) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[index];
    }
    
    public RectF getDisplayRect() {
        RectF rect;
        if (this.bitmapState == null || this.bitmapState.getBitmap() == null) {
            rect = null;
        }
        else {
            rect = new RectF();
            this.mapDisplayRect(rect);
        }
        return rect;
    }
    
    private void mapDisplayRect(final RectF rectF) {
        // Unlike center and computeFitMatrix, this rectangle does not include drawableOffset.
        rectF.set(0.0f, 0.0f, this.bitmapState.getWidth(), this.bitmapState.getHeight());
        this.getDisplayMatrix().mapRect(rectF);
    }
    
    protected float getMatrixScale(final Matrix matrix) {
        return this.getMatrixValue(matrix, 0);
    }
    
    /**
     * Reads only suppMatrix, so 1.0 means the fitted size and 2.0 means twice the fitted size,
     * whatever scale baseMatrix applies.
     */
    public float getScale() {
        return this.getMatrixScale(this.suppMatrix);
    }
    
    /**
     * Example: a 1080x1920 view, a 540x960 bitmap, offset 0 and limit 1. Both ratios are 2 and are
     * capped to 1, so the translation is ((1080-540)/2, (1920-960)/2) = (270, 480).
     */
    private void computeFitMatrix(final BitmapState bitmapState, final Matrix matrix) {
        final float width = this.getWidth();
        final float height = this.getHeight();
        final float bitmapWidth = bitmapState.getWidth();
        final float bitmapHeight = bitmapState.getHeight() + this.drawableOffset;
        matrix.reset();
        final float scale = Math.min(Math.min(width / bitmapWidth, this.fitScaleLimit), Math.min(height / bitmapHeight, this.fitScaleLimit));
        // Post-concatenation applies the rotation first, then the scale, then the centering
        // translation.
        matrix.postConcat(bitmapState.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmapWidth * scale) / 2.0f, (height - bitmapHeight * scale) / 2.0f);
    }
    
    public void setFitScaleLimit(final float fitScaleLimit) {
        this.fitScaleLimit = fitScaleLimit;
    }
    
    protected Matrix getDisplayMatrix() {
        // The base matrix comes first, so translations in suppMatrix are in view pixels after the
        // fit.
        this.displayMatrix.set(this.baseMatrix);
        this.displayMatrix.postConcat(this.suppMatrix);
        return this.displayMatrix;
    }
    
    public float getDefaultMaxScale() {
        float scale;
        if (this.bitmapState.getBitmap() == null) {
            scale = 1.0f;
        }
        else {
            scale = 4.0f;
        }
        return scale;
    }
    
    public void zoomTo(float scale, final float centerX, final float centerY) {
        // Clamped to maxScale first and then to minScale, so minScale wins if the bounds cross.
        if (scale > this.maxScale) {
            scale = this.maxScale;
        }
        if (scale < this.minScale) {
            scale = this.minScale;
        }
        // Example: with maxScale 4, a current scale of 2 and a request of 6, the target is clamped
        // to 4 and delta is 2, which doubles the zoom around (centerX, centerY).
        final float delta = scale / this.getScale();
        this.suppMatrix.postScale(delta, delta, centerX, centerY);
        this.setImageMatrix(this.getDisplayMatrix());
        this.center(true, true);
    }
    
    public void zoomToAnimated(final float scale, final float centerX, final float centerY, final float durationMs, final Runnable runnable) {
        // Per-millisecond step handed to ZoomAnimRunnable with the start time and start scale. For
        // example, going from 1 to 3 over 200 ms gives 0.01 per ms.
        final float incrementPerMs = (scale - this.getScale()) / durationMs;
        final float oldScale = this.getScale();
        this.handler.post((Runnable)new ZoomAnimRunnable(this, durationMs, System.currentTimeMillis(), oldScale, incrementPerMs, centerX, centerY, runnable));
    }
    
    public void zoomToCenterAnimated(final float scale, final float durationMs, final Runnable runnable) {
        this.zoomToAnimated(scale, this.getWidth() / 2.0f, this.getHeight() / 2.0f, durationMs, runnable);
    }
    
    public void zoomToCenter(final float scale) {
        this.zoomTo(scale, this.getWidth() / 2.0f, this.getHeight() / 2.0f);
    }
    
    public void zoomIn() {
        // Multiplies the current zoom by a fixed factor above one around the view center.
        this.zoomBy(1.1111112f);
    }
    
    public void zoomBy(final float rate) {
        // Does nothing once the scale has reached maxScale or when there is no bitmap. Unlike
        // zoomTo, it does not re-center afterwards.
        if (!(this.getScale() >= this.maxScale) && this.bitmapState.getBitmap() != null) {
            final float centerX = this.getWidth() / 2.0f;
            final float centerY = this.getHeight() / 2.0f;
            this.suppMatrix.postScale(rate, rate, centerX, centerY);
            this.setImageMatrix(this.getDisplayMatrix());
        }
    }
    
    public void panBy(final float dx, final float dy) {
        // Changes only suppMatrix. A caller must push the display matrix itself; panAndCenter does
        // so through center.
        this.suppMatrix.postTranslate(dx, dy);
    }
    
    public PointF panAndCenter(final float dx, final float dy) {
        this.panBy(dx, dy);
        return this.center(true, true);
    }
    
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    protected void onDraw(final Canvas canvas) {
        // The drawable is painted before the ImageView content, so the bitmap is drawn over it.
        this.drawDrawable(canvas);
        super.onDraw(canvas);
    }
    
    private void drawDrawable(final Canvas canvas) {
        if (this.showDrawable) {
            this.mapDisplayRect(this.tempRect);
            // The bounds follow the mapped bitmap rectangle, truncated to ints, with the bottom
            // extended by drawableOffset.
            this.drawable.setBounds((int)this.tempRect.left, (int)this.tempRect.top, (int)this.tempRect.right, (int)this.tempRect.bottom + this.drawableOffset);
            this.drawable.draw(canvas);
        }
    }
}
