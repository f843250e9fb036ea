package com.pelrofen.note.engine.tool;

import android.view.MotionEvent;

import com.pelrofen.note.engine.view.DrawViewGroup;

/**
 * A tool of the drawing surface, given the touches on the canvas in page coordinates. This one
 * does nothing: it is the tool while a popup is open.
 */
public class Tool
{
    protected final DrawViewGroup view;

    Tool(DrawViewGroup view)
    {
        this.view = view;
    }

    /** A touch in page coordinates; true when the tool used it, which leaves no tap or fling. */
    public boolean onTouch(MotionEvent event)
    {
        return false;
    }

    /** A tap at the page point. */
    public void onTap(float x, float y)
    {
    }
}
