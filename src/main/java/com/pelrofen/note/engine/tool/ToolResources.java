package com.pelrofen.note.engine.tool;

import android.graphics.Bitmap;

/**
 * What the drawing tools share between editors: the canvas's back buffer, the page as last drawn.
 * release() frees it; the canvas makes a new one when it draws again.
 */
public class ToolResources
{
    private static final ToolResources instance = new ToolResources();
    private Bitmap canvasBitmap;

    public static ToolResources getInstance()
    {
        return instance;
    }

    /** The back buffer at that size. */
    public Bitmap getCanvasBitmap(int width, int height)
    {
        if (canvasBitmap == null || canvasBitmap.isRecycled() || canvasBitmap.getWidth() != width
            || canvasBitmap.getHeight() != height)
        {
            release();
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return canvasBitmap;
    }

    public void release()
    {
        if (canvasBitmap != null)
        {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
    }
}
