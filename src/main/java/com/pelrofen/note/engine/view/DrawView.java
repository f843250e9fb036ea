package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.note.engine.tool.ToolResources;

import java.util.Observable;
import java.util.Observer;

/**
 * The canvas of a DrawViewGroup: the page fitted into the view and centred, kept drawn in the
 * shared back buffer until the page tells of a change, with the stroke being drawn on top. Its
 * touches go to the DrawViewGroup.
 */
public class DrawView extends View implements Observer
{
    private Page page;
    final Matrix matrix = new Matrix();
    final Matrix inverse = new Matrix();
    float scale = 1;
    private Bitmap buffer;
    private boolean bufferValid;
    private GraphicsElement stroke;

    public DrawView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Shows the page, or nothing for null, and follows its changes. */
    void setPage(Page page)
    {
        if (this.page != null)
        {
            this.page.getObservable().deleteObserver(this);
        }
        this.page = page;
        if (page != null)
        {
            page.getObservable().addObserver(this);
        }
        fit();
    }

    /** The page's scale and place in the view: as large as fits, centred. */
    void fit()
    {
        matrix.reset();
        if (page != null && getWidth() > 0 && getHeight() > 0)
        {
            scale = Math.min((float) getWidth() / page.getPageWidth(), (float) getHeight() / page.getPageHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - page.getPageWidth() * scale) / 2,
                (getHeight() - page.getPageHeight() * scale) / 2);
        }
        matrix.invert(inverse);
        redraw();
    }

    void redraw()
    {
        bufferValid = false;
        invalidate();
    }

    /** The stroke being drawn, shown over the page; null when none. */
    void showStroke(GraphicsElement stroke)
    {
        this.stroke = stroke;
        invalidate();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        redraw();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
        ((DrawViewGroup) getParent()).onCanvasSizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (page == null || getWidth() == 0 || getHeight() == 0)
        {
            return;
        }
        if (!bufferValid || buffer.isRecycled())
        {
            buffer = ToolResources.getInstance().getCanvasBitmap(getWidth(), getHeight());
            buffer.eraseColor(Color.TRANSPARENT);
            Canvas bufferCanvas = new Canvas(buffer);
            bufferCanvas.concat(matrix);
            page.draw(bufferCanvas);
            bufferValid = true;
        }
        canvas.drawBitmap(buffer, 0, 0, null);
        if (stroke != null)
        {
            canvas.save();
            canvas.concat(matrix);
            stroke.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return ((DrawViewGroup) getParent()).onCanvasTouch(event);
    }
}
