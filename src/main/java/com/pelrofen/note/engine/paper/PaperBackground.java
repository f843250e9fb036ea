package com.pelrofen.note.engine.paper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The paper of a page, drawn under its elements: a colour with ruled lines, a grid or nothing,
 * chosen by the shading id (0-6, see PaperUtil). The spacing of lines is a twentieth of the page
 * width, so a paper looks the same at every page size.
 */
public class PaperBackground
{
    private static final int NONE = 0;
    private static final int LINES = 1;
    private static final int GRID = 2;

    /** Per shading id: paper colour, line colour, pattern. */
    private static final int[][] SHADINGS = {
        {0xFFFFFFFF, 0, NONE},
        {0xFFFFF8DC, 0xFFE0C890, LINES},
        {0xFFFFFFFF, 0xFFCFD8DC, GRID},
        {0xFFFFFFFF, 0xFF90A4AE, LINES},
        {0xFFE3F2FD, 0xFF90CAF9, LINES},
        {0xFFE8F5E9, 0xFFA5D6A7, GRID},
        {0xFFFAF6EC, 0xFFD7CCC8, LINES}};

    private final int shadingId;

    public PaperBackground(int shadingId)
    {
        this.shadingId = shadingId;
    }

    public int getShadingId()
    {
        return shadingId;
    }

    /** Fills the page bounds; an id without a shading is plain white. */
    public void draw(Canvas canvas, Rect bounds)
    {
        int[] shading = SHADINGS[shadingId >= 0 && shadingId < SHADINGS.length ? shadingId : 0];
        Paint paint = new Paint();
        paint.setColor(shading[0]);
        canvas.drawRect(bounds, paint);
        if (shading[2] == NONE)
        {
            return;
        }
        paint.setColor(shading[1]);
        float step = bounds.width() / 20.0F;
        for (float y = bounds.top + step; y < bounds.bottom; y += step)
        {
            canvas.drawLine(bounds.left, y, bounds.right, y, paint);
        }
        for (float x = bounds.left + step; shading[2] == GRID && x < bounds.right; x += step)
        {
            canvas.drawLine(x, bounds.top, x, bounds.bottom, paint);
        }
    }
}
