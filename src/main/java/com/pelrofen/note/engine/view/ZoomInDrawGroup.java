/*
 * Stacks two ZoomInDrawView panes in a vertical LinearLayout, the current pane above a text label
 * and the next pane below, and rearranges them for each LayoutState an Observable reports. A size
 * change hands the controller a scaled view size and forces the FIRST_NULL layout, which sizes
 * both panes from the controller's drawing and next rectangles. update passes LayoutState values
 * on to relayout and ignores other data. zoomController must be set before the first size change,
 * since onSizeChanged and relayout call it directly.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.note.engine.NoteLog;

import java.util.Observable;
import java.util.Observer;

public class ZoomInDrawGroup extends LinearLayout implements Observer {
    private LayoutState nextLayout;
    private LayoutState currentLayout;
    private ZoomController zoomController;

    ZoomInDrawView currentDrawView;
    ZoomInDrawView nextDrawView;

    public ZoomInDrawGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        currentDrawView = new ZoomInDrawView(context);
        nextDrawView = new ZoomInDrawView(context);
        TextView textView = new TextView(context);
        textView.setText("test");
        currentDrawView.setId(1);
        nextDrawView.setId(2);
        // Layout mode 0 makes this pane draw the controller's drawing rect and mode 1 the next
        // rect, as chosen in ZoomInDrawView.applyMatrix.
        currentDrawView.setLayoutMode(0);
        currentDrawView.useBlueCursor();
        nextDrawView.useGreenCursor();
        nextDrawView.setLayoutMode(1);
        addView(currentDrawView);
        addView(textView);
        addView(nextDrawView);

        // Both start UNKNOWN, which relayout's switch treats as a no-op.
        nextLayout = LayoutState.UNKNOWN;
        currentLayout = nextLayout;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        NoteLog.log("ZoomInDrawGroup","onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        int viewHeight = zoomController.getViewHeight();
        // Example: controller height 800 and group height 1600 give scale 0.5, so width 1000
        // becomes 500 and setViewSize gets 500 and 400.
        float scaleFactor = (float) viewHeight / (float) h;
        int x = (int) (w * scaleFactor);
        NoteLog.log("ZoomInDrawGroup","onSizeChanged width:" + w + " height:"
                + h);
        NoteLog.log("ZoomInDrawGroup","onSizeChanged scale:" + scaleFactor);
        zoomController.setViewSize(x, viewHeight / 2);
        // Every size change restarts from FIRST_NULL, dropping any FIRST_SECOND state.
        nextLayout = LayoutState.FIRST_NULL;

        relayout();
    }

    @Override
    public void update(Observable observable, Object data) {
    	NoteLog.log("ZoomInDrawGroup","update()");
        // instanceof is already false for null, so null and other data types both leave the layout
        // unchanged.
        if (data != null && data instanceof LayoutState) {
        	NoteLog.log("ZoomInDrawGroup","update data");
            nextLayout = (LayoutState) data;
            relayout();
        }
    }

    private void relayout() {
        Matrix matrix = new Matrix();
        RectF drawingRect = zoomController.getDrawingRect();

        // A copy, because mapRect below rewrites its argument in place.
        RectF nextRect = new RectF(zoomController.getNextRect());

        NoteLog.log("ZoomInDrawGroup","mNextLayout:" + nextLayout);
        NoteLog.log("ZoomInDrawGroup","mCurrentLayout:" + currentLayout);

        NoteLog.log("ZoomInDrawGroup","reLayout mDrawingRect:"
                + drawingRect.toString());
        NoteLog.log("ZoomInDrawGroup","reLayout mNextRect:" + nextRect.toString());

        int width;
        int height;
        switch (nextLayout) {
        case FIRST_NULL:
            currentDrawView.resetCursor();
            nextDrawView.resetCursor();
            nextDrawView.setOnTouchListener(null);
            // Both panes are re-armed so their next release moves the controller cursor, and the
            // next pane is disabled, which ZoomInDrawView draws as a plain gray box.
            currentDrawView.setState(true, true);
            nextDrawView.setState(true, true);
            nextDrawView.setEnabled(false);
            zoomController.reset();
            if (drawingRect != null) {
            	NoteLog.log("ZoomInDrawGroup","reLayout NORMAL");

                // The current pane gets the drawing rect scaled, e.g. 300 x 120 at scale 2 gives
                // 600 x 240.
                width = (int) (drawingRect.width() * zoomController.getScale());
                height = (int) (drawingRect.height() * zoomController.getScale());
                NoteLog.log("ZoomInDrawGroup","reLayout before drawingRect:"
                        + width);
                NoteLog.log("ZoomInDrawGroup","reLayout drawingRect:" + height);

                // Translating to the origin leaves width and height unchanged, so only the scale
                // sets the next pane's size, e.g. a 200 x 100 next rect at scale 2 becomes 400 x
                // 200.
                matrix.postTranslate(-nextRect.left, -nextRect.top);
                matrix.postScale(zoomController.getScale(), zoomController.getScale());
                matrix.mapRect(nextRect);
                LinearLayout.LayoutParams lp = new LayoutParams(width, height);
                currentDrawView.setLayoutParams(lp);

                LinearLayout.LayoutParams nextLp = new LayoutParams(
                        (int) nextRect.width(), (int) nextRect.height());
                nextDrawView.setLayoutParams(nextLp);

                nextDrawView.setVisibility(VISIBLE);
            }
            break;
        case FIRST_SECOND:
        	NoteLog.log("ZoomInDrawGroup","reLayout FIRST_SECOND");

            // Only the pane the controller reports active is re-armed and has its maxCursorX
            // cleared; the next pane is enabled in either case so it draws content instead of
            // gray.
            if (zoomController.isNextActive()) {
            	NoteLog.log("ZoomInDrawGroup","reLayout mNextDrawView setstate(true,true)");
                nextDrawView.setState(true, true);
                nextDrawView.resetCursor();
            } else {
            	NoteLog.log("ZoomInDrawGroup","reLayout mZoomInDrawView setstate(true,true)");
                currentDrawView.setState(true, true);
                currentDrawView.resetCursor();
            }
            nextDrawView.setEnabled(true);
            break;
        default:
            break;
        }

        // currentLayout is kept for the log at the top of the next call.
        currentLayout = nextLayout;
    }
}
