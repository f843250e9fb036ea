package com.pelrofen.note.engine.tool;

import android.graphics.Rect;
import android.view.View;

import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.graphics.TextElement;
import com.pelrofen.note.engine.view.DrawViewGroup;
import com.pelrofen.note.engine.view.TextEditorControl;
import com.pelrofen.note.engine.view.TextStyle;
import com.pelrofen.notes.R;

import java.util.Collections;

/**
 * Writes texts: a tap opens the text editor there (on a text, for that text) or ends the typing;
 * texts given whole are added in the editor's style, at the largest size not above it that fits.
 */
public class TextTool extends Tool
{
    TextTool(DrawViewGroup view)
    {
        super(view);
    }

    @Override
    public void onTap(float x, float y)
    {
        if (view.findViewById(R.id.textEditor).getVisibility() == View.VISIBLE)
        {
            view.finishTextInput();
        }
        else
        {
            view.startTextInput(x, y, (TextElement) view.elementAt(x, y, TextElement.class));
        }
    }

    /** Adds the text centred on the point, wrapped at maxWidth, no taller than the page. */
    public TextElement addText(String text, int centerX, int centerY, int maxWidth, float minTextSize)
    {
        TextStyle style = getStyle();
        float size = fitSize(style, text, maxWidth, view.getPage().getPageHeight(), minTextSize);
        float height = style.toElement(text, 0, 0, maxWidth, size).getBounds().height();
        return add(style.toElement(text, centerX - maxWidth / 2, centerY - height / 2, maxWidth, size));
    }

    /** Adds the text in the rectangle, wrapped at its width, no taller than it unless at minTextSize. */
    public TextElement addText(String text, Rect bound, float minTextSize)
    {
        TextStyle style = getStyle();
        float size = fitSize(style, text, bound.width(), bound.height(), minTextSize);
        return add(style.toElement(text, bound.left, bound.top, bound.width(), size));
    }

    private TextStyle getStyle()
    {
        TextStyle style = new TextStyle(null);
        ((TextEditorControl) view.findViewById(R.id.textEditor)).applyTextStyle(style);
        return style;
    }

    private static float fitSize(TextStyle style, String text, int width, float height, float minTextSize)
    {
        float size = style.getSize();
        while (size > minTextSize && style.toElement(text, 0, 0, width, size).getBounds().height() > height)
        {
            size--;
        }
        return size;
    }

    private TextElement add(TextElement text)
    {
        view.commit(Collections.<GraphicsElement>singletonList(text), Collections.<GraphicsElement>emptyList());
        return text;
    }
}
