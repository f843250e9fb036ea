package com.pelrofen.note.engine.tool;

import android.view.MotionEvent;

import com.pelrofen.note.engine.graphics.DeferredBitmapSet;
import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.graphics.ZoomAnimRunnable;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.note.engine.view.DrawViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Erases strokes: each stroke that the eraser, as wide as its width, touches on its way leaves the
 * page at once; the strokes of one touch are undone together. Texts and pictures stay.
 */
public class EraserTool extends Tool
{
    private int width = 20;
    private float lastX;
    private float lastY;
    private final List<GraphicsElement> erased = new ArrayList<GraphicsElement>();

    EraserTool(DrawViewGroup view)
    {
        super(view);
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    @Override
    public boolean onTouch(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                erased.clear();
                erase(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                erase(lastX, lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                erase(lastX, lastY, x, y);
                if (!erased.isEmpty())
                {
                    view.commit(Collections.<GraphicsElement>emptyList(), new ArrayList<GraphicsElement>(erased));
                }
                erased.clear();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Removes the strokes that the eraser touches on its way from (x0, y0) to (x1, y1). */
    private void erase(float x0, float y0, float x1, float y1)
    {
        Page page = view.getPage();
        for (GraphicsElement element : page.getElements(DeferredBitmapSet.class))
        {
            DeferredBitmapSet stroke = (DeferredBitmapSet) element;
            float reach = (width + stroke.getStrokeWidth()) / 2;
            // Points along the way, no further apart than the reach, so none passes a line unseen.
            int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / reach);
            for (int i = 0; i <= steps && !erased.contains(stroke); i++)
            {
                float t = steps == 0 ? 0 : (float) i / steps;
                if (touches(stroke, x0 + (x1 - x0) * t, y0 + (y1 - y0) * t, reach))
                {
                    view.takeOff(stroke);
                    erased.add(stroke);
                }
            }
        }
    }

    /** True when a line of the stroke passes within reach of the point. */
    private static boolean touches(DeferredBitmapSet stroke, float x, float y, float reach)
    {
        List<ZoomAnimRunnable> points = stroke.getPoints();
        for (int i = 0; i < points.size(); i++)
        {
            ZoomAnimRunnable a = points.get(i);
            ZoomAnimRunnable b = points.get(Math.min(i + 1, points.size() - 1));
            float dx = b.x - a.x;
            float dy = b.y - a.y;
            float length = dx * dx + dy * dy;
            float t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / length));
            if (Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy)) <= reach)
            {
                return true;
            }
        }
        return false;
    }
}
