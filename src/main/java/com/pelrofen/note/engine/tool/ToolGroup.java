package com.pelrofen.note.engine.tool;

import com.pelrofen.note.engine.view.DrawViewGroup;

/**
 * The tools of a drawing surface by id: 0 pen, 1 select and picture, 2 text, 3 eraser, 4 none
 * (while a popup is open). One of them is current: none at first, so that choosing the first tool
 * is told like any other choice.
 */
public class ToolGroup
{
    private final Tool[] tools;
    private int current = 4;
    private int previous = 4;
    private ToolChangeListener listener;

    public ToolGroup(DrawViewGroup view)
    {
        tools = new Tool[] {new PenTool(view), new SelectTool(view), new TextTool(view), new EraserTool(view),
            new Tool(view)};
    }

    public void setOnToolChangeListener(ToolChangeListener listener)
    {
        this.listener = listener;
    }

    /** Makes the tool current, telling the listener when it is another one; returns the tool. */
    public Tool selectTool(int id)
    {
        if (id != current)
        {
            int old = current;
            previous = current;
            current = id;
            if (listener != null)
            {
                listener.onToolChanged(old, id);
            }
        }
        return tools[id];
    }

    /** Selects again the tool that was current before the last change. */
    public void restoreTool()
    {
        selectTool(previous);
    }

    public Tool getTool(int id)
    {
        return tools[id];
    }

    public int getCurrentToolId()
    {
        return current;
    }
}
