/*
 * Turns each touch into a stroke built point by point with the pen settings read at the down
 * event. Moves add their batched history, then their current position. The up event adds a last
 * point and commits the stroke to the page as one undoable action that removes nothing, while a
 * cancel drops it unsaved. After every event the stroke in progress, or null once it ends, goes to
 * the surface for its preview.
 */
package com.pelrofen.note.engine.tool;

import android.view.MotionEvent;

import com.pelrofen.note.engine.graphics.DeferredBitmapSet;
import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.graphics.ZoomAnimRunnable;
import com.pelrofen.note.engine.view.DrawViewGroup;

import java.util.Collections;

/**
 * Draws strokes: a touch from down to up is one stroke of the pen type, colour, width and alpha
 * set when it began. The stroke shows while it is drawn and joins the page when the touch ends.
 */
public class PenTool extends Tool
{
    private int penType = 1;
    private int color = 0xFF000000;
    private int width = 4;
    private int alpha = 0xFF;
    /**
     * The stroke of the touch under way; null between touches, so moves that come without a down
     * event add nothing.
     */
    private DeferredBitmapSet stroke;

    PenTool(DrawViewGroup view)
    {
        super(view);
    }

    public void setPenType(int penType)
    {
        this.penType = penType;
    }

    public int getPenType()
    {
        return penType;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
    }

    @Override
    public boolean onTouch(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Settings are read only here, so a setter called mid-touch applies from the next
                // stroke.
                stroke = new DeferredBitmapSet(penType, color, width, alpha);
                stroke.addPoint(new ZoomAnimRunnable(event.getX(), event.getY(), 0, event.getPressure()));
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical samples come before the current position so the points stay in time
                // order.
                for (int i = 0; stroke != null && i < event.getHistorySize(); i++)
                {
                    stroke.addPoint(new ZoomAnimRunnable(event.getHistoricalX(i), event.getHistoricalY(i), 2,
                        event.getHistoricalPressure(i)));
                }
                if (stroke != null)
                {
                    stroke.addPoint(new ZoomAnimRunnable(event.getX(), event.getY(), 2, event.getPressure()));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (stroke != null)
                {
                    // The first point is marked 0, moves 2 and this last one 1.
                    stroke.addPoint(new ZoomAnimRunnable(event.getX(), event.getY(), 1, event.getPressure()));
                    view.commit(Collections.<GraphicsElement>singletonList(stroke), Collections.<GraphicsElement>emptyList());
                }
                stroke = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                break;
            default:
                break;
        }
        // Null clears the preview after an up or cancel.
        view.showStroke(stroke);
        // Always true, so the surface never turns pen touches into taps or flings.
        return true;
    }
}
