package com.pelrofen.note.engine.view;

import android.util.TypedValue;
import android.widget.TextView;

import com.pelrofen.note.engine.graphics.TextElement;

/**
 * The style of a text: size, colour and shadow. As the text editor's listener it takes the
 * editor's changes and shows them on the text being typed (the preview, if any).
 */
public class TextStyle implements TextEditorControl.OnTextStyleChangeListener
{
    private final TextView preview;
    private int size;
    private int color;
    private boolean shadow;
    private int shadowColor;
    private float shadowRadius;

    public TextStyle(TextView preview)
    {
        this.preview = preview;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
        if (preview != null)
        {
            preview.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setColor(int color)
    {
        this.color = color;
        if (preview != null)
        {
            preview.setTextColor(color);
        }
    }

    /** The shadow's offsets show on the preview only: a page's text casts its shadow all round. */
    public void setShadow(boolean shadow, int color, float dx, float dy, float radius)
    {
        this.shadow = shadow;
        shadowColor = color;
        shadowRadius = radius;
        if (preview != null)
        {
            preview.setShadowLayer(shadow ? radius : 0, dx, dy, color);
        }
    }

    @Override
    public void onTextSizeChanged(int size)
    {
        setSize(size);
    }

    @Override
    public void onTextColorChanged(int color)
    {
        setColor(color);
    }

    @Override
    public void onShadowChanged(boolean shadow, int color, float dx, float dy, float radius)
    {
        setShadow(shadow, color, dx, dy, radius);
    }

    /** The text in this style at the given size, its shadow grown with it. */
    public TextElement toElement(String text, float left, float top, int width, float size)
    {
        TextElement element = new TextElement(text, left, top, width, size, color);
        if (shadow)
        {
            element.setShadow(shadowRadius * size / this.size, shadowColor);
        }
        return element;
    }
}
