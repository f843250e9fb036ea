package com.pelrofen.note.engine.graphics;

/**
 * A point of a stroke: its position on the page, its flag (0 start, 1 end, 2 move) and its
 * pressure.
 */
public class ZoomAnimRunnable
{
    public final float x;
    public final float y;
    public final int flag;
    public final float pressure;

    public ZoomAnimRunnable(float x, float y, int flag, float pressure)
    {
        this.x = x;
        this.y = y;
        this.flag = flag;
        this.pressure = pressure;
    }
}
