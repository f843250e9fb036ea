/*
 * Holds one stroke's fixed style and a growing list of points, and turns them into a round-capped
 * path on a canvas, a bounding box or a JSON object. toJson flattens each point into four array
 * entries, and the JSON constructor walks the array in fours to rebuild them in the same order.
 * Points are only appended, so the path follows the order in which they were added.
 */
package com.pelrofen.note.engine.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stroke: its pen type (1 mark, 2 eraser, 3 highlight, 4 ball, 5 quill, 6 brush), colour, width,
 * alpha and points, drawn as one line through the points.
 */
public class DeferredBitmapSet extends GraphicsElement
{
    private final int type;
    private final int color;
    private final float width;
    private final int alpha;
    /**
     * getPoints hands out this list itself, so points added through it also change what draw,
     * getBounds and toJson see.
     */
    private final List<ZoomAnimRunnable> points = new ArrayList<ZoomAnimRunnable>();

    public DeferredBitmapSet(int type, int color, float width, int alpha)
    {
        this.type = type;
        this.color = color;
        this.width = width;
        this.alpha = alpha;
    }

    /** Reads a stroke written by toJson: the points as a flat list of x, y, flag, pressure. */
    public DeferredBitmapSet(JSONObject json) throws JSONException
    {
        this(json.getInt("type"), json.getInt("color"), (float) json.getDouble("width"), json.getInt("alpha"));
        JSONArray list = json.getJSONArray("points");
        // Only complete groups of four are read: with 10 entries, i takes 0 and 4, giving two
        // points, and the last two values are ignored.
        for (int i = 0; i + 3 < list.length(); i += 4)
        {
            addPoint(new ZoomAnimRunnable((float) list.getDouble(i), (float) list.getDouble(i + 1), list.getInt(i + 2),
                (float) list.getDouble(i + 3)));
        }
    }

    public void addPoint(ZoomAnimRunnable point)
    {
        points.add(point);
    }

    public List<ZoomAnimRunnable> getPoints()
    {
        return points;
    }

    public int getType()
    {
        return type;
    }

    public int getColor()
    {
        return color;
    }

    public float getStrokeWidth()
    {
        return width;
    }

    public int getAlpha()
    {
        return alpha;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Without points the path has no start, so nothing is drawn.
        if (points.isEmpty())
        {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Called after setColor, this replaces the colour's own alpha with the stroke's alpha.
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (ZoomAnimRunnable point : points)
        {
            path.lineTo(point.x, point.y);
        }
        canvas.drawPath(path, paint);
    }

    /** The box around the points, widened by half the stroke width; empty without points. */
    @Override
    public RectF getBounds()
    {
        if (points.isEmpty())
        {
            return new RectF();
        }
        // Starts as a zero-size box at the first point, so union grows it only to real points and
        // never to the origin.
        RectF bounds = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (ZoomAnimRunnable point : points)
        {
            bounds.union(point.x, point.y);
        }
        // A negative inset grows the box by half the width on each side to take in the line's
        // thickness: points from x 10 to 30 with width 4 give left 8 and right 32.
        bounds.inset(-width / 2, -width / 2);
        return bounds;
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        JSONArray list = new JSONArray();
        for (ZoomAnimRunnable point : points)
        {
            // Four entries per point, in the order the JSON constructor reads them back.
            list.put(point.x).put(point.y).put(point.flag).put(point.pressure);
        }
        return new JSONObject().put("kind", "stroke").put("type", type).put("color", color).put("width", width)
            .put("alpha", alpha).put("points", list);
    }
}
