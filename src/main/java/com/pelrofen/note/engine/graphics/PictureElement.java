package com.pelrofen.note.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture on a page: an image file drawn into its bounds, turned by its rotation around their
 * centre. The note's file keeps only the image's name: saving copies the image into the note's
 * resource folder.
 */
public class PictureElement extends GraphicsElement
{
    private String path;
    private final RectF bounds;
    private final float rotation;
    private Bitmap bitmap;

    public PictureElement(String path, RectF bounds, float rotation)
    {
        this.path = path;
        this.bounds = new RectF(bounds);
        this.rotation = rotation;
    }

    /** Reads a picture written by toJson; its image lies in resourceDir. */
    public PictureElement(JSONObject json, String resourceDir) throws JSONException
    {
        this(resourceDir + "/" + json.getString("file"), new RectF((float) json.getDouble("left"),
            (float) json.getDouble("top"), (float) json.getDouble("right"), (float) json.getDouble("bottom")),
            (float) json.getDouble("rotation"));
    }

    public String getPath()
    {
        return path;
    }

    /** The image moved to another file with the same content. */
    public void setPath(String path)
    {
        this.path = path;
    }

    /** Decodes the image once, at the smallest power of two size that still fills the bounds. */
    @Override
    public void draw(Canvas canvas)
    {
        // the bounds hold the turned picture: a quarter turn draws it with its sides swapped
        RectF target = new RectF(bounds);
        if (rotation % 180 != 0)
        {
            target.inset((bounds.width() - bounds.height()) / 2, (bounds.height() - bounds.width()) / 2);
        }
        if (bitmap == null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            float fit = Math.min(options.outWidth / target.width(), options.outHeight / target.height());
            options.inSampleSize = Integer.highestOneBit(Math.max(1, (int) fit));
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null)
            {
                return;
            }
        }
        canvas.save();
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        canvas.drawBitmap(bitmap, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.restore();
    }

    @Override
    public RectF getBounds()
    {
        return new RectF(bounds);
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        return new JSONObject().put("kind", "picture").put("file", new File(path).getName()).put("left", bounds.left)
            .put("top", bounds.top).put("right", bounds.right).put("bottom", bounds.bottom).put("rotation", rotation);
    }
}
