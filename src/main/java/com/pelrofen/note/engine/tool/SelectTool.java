package com.pelrofen.note.engine.tool;

import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.view.DrawViewGroup;

/**
 * The tool of pictures and selection: a tap selects the topmost element there, or ends the
 * selection where there is none.
 */
public class SelectTool extends Tool
{
    SelectTool(DrawViewGroup view)
    {
        super(view);
    }

    @Override
    public void onTap(float x, float y)
    {
        GraphicsElement element = view.elementAt(x, y, GraphicsElement.class);
        if (element != null)
        {
            view.selectElement(element);
        }
        else
        {
            view.cancelSelection();
        }
    }
}
