package com.pelrofen.note.engine.graphics;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An element of a page: a stroke, a text or a picture. It draws itself in page coordinates and
 * writes itself as a JSON object whose "kind" names its class.
 */
public abstract class GraphicsElement
{
    public abstract void draw(Canvas canvas);

    /** The area the element covers on its page. */
    public abstract RectF getBounds();

    public abstract JSONObject toJson() throws JSONException;
}
