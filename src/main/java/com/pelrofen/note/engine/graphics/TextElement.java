/*
 * Keeps a text's position, wrap width and style, and builds a StaticLayout from them lazily, which
 * serves both drawing and measuring. setShadow is the only mutator and drops the cached layout, so
 * the next draw or getBounds rebuilds it with the new shadow. toJson writes every key the JSON
 * constructor reads.
 */
package com.pelrofen.note.engine.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text on a page: written from its top left corner and wrapped at its width, in its size and
 * colour, with an optional shadow (radius 0 is none).
 */
public class TextElement extends GraphicsElement
{
    private final String text;
    private final float left;
    private final float top;
    private final int width;
    private final float size;
    private final int color;
    private float shadowRadius;
    private int shadowColor;
    /**
     * Built on first need by getLayout and dropped by setShadow; null means it must be built
     * again.
     */
    private StaticLayout layout;

    public TextElement(String text, float left, float top, int width, float size, int color)
    {
        this.text = text;
        this.left = left;
        this.top = top;
        this.width = width;
        this.size = size;
        this.color = color;
    }

    public TextElement(JSONObject json) throws JSONException
    {
        this(json.getString("text"), (float) json.getDouble("left"), (float) json.getDouble("top"), json.getInt("width"),
            (float) json.getDouble("size"), json.getInt("color"));
        // Both shadow keys are required, so a JSON object without them throws JSONException here.
        setShadow((float) json.getDouble("shadowRadius"), json.getInt("shadowColor"));
    }

    public String getText()
    {
        return text;
    }

    public float getSize()
    {
        return size;
    }

    public int getColor()
    {
        return color;
    }

    public float getShadowRadius()
    {
        return shadowRadius;
    }

    public void setShadow(float radius, int color)
    {
        shadowRadius = radius;
        shadowColor = color;
        // The cached layout's paint holds the old shadow layer, so it must be rebuilt.
        layout = null;
    }

    private StaticLayout getLayout()
    {
        if (layout == null)
        {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(size);
            paint.setColor(color);
            // A radius of 0 or less adds no shadow layer.
            if (shadowRadius > 0)
            {
                paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            }
            // Wraps at width pixels with normal alignment, line spacing multiplier 1, no extra
            // spacing and no font padding.
            layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        }
        return layout;
    }

    @Override
    public void draw(Canvas canvas)
    {
        canvas.save();
        // The layout draws from its own origin, so the canvas is moved to the text's top left
        // corner and then restored.
        canvas.translate(left, top);
        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    public RectF getBounds()
    {
        // The height is that of the wrapped lines, so a narrower width that gives more lines makes
        // a taller box.
        return new RectF(left, top, left + width, top + getLayout().getHeight());
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        return new JSONObject().put("kind", "text").put("text", text).put("left", left).put("top", top)
            .put("width", width).put("size", size).put("color", color).put("shadowRadius", shadowRadius)
            .put("shadowColor", shadowColor);
    }
}
