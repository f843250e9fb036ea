package com.pelrofen.note.engine.paper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;

/**
 * A paper made of an image file (the scanned page of a scanner annotation), stretched over the
 * page. Its shading id is the one given, -1 for none.
 */
public class BitmapPaper extends PaperBackground
{
    private final File file;
    private Bitmap bitmap;

    public BitmapPaper(File file, int shadingId)
    {
        super(shadingId);
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    /** Decodes the image on the first draw; white where it can't be read. */
    @Override
    public void draw(Canvas canvas, Rect bounds)
    {
        if (bitmap == null)
        {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        if (bitmap == null)
        {
            super.draw(canvas, bounds);
        }
        else
        {
            canvas.drawBitmap(bitmap, null, bounds, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }
}
