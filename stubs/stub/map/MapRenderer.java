/*
 * Stand-in for a map renderer, outside code that can't be had here (no map data or tile server).
 * It draws a plain map picture around a place: the Web Mercator tiles of the zoom level as a
 * grid, the place's coordinates, and a marker on the place.
 */
package stub.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Locale;

public class MapRenderer
{
    private static final int TILE = 256;

    /** A width by height picture of the map at the zoom level, centred on the place. */
    public Bitmap render(double latitude, double longitude, int zoom, int width, int height)
    {
        double scale = TILE * Math.pow(2, zoom);
        double x = (longitude + 180) / 360 * scale;
        double sin = Math.sin(Math.toRadians(latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
        double left = x - width / 2.0;
        double top = y - height / 2.0;
        for (double gx = Math.ceil(left / TILE) * TILE; gx < left + width; gx += TILE)
        {
            canvas.drawLine((float) (gx - left), 0, (float) (gx - left), height, paint);
        }
        for (double gy = Math.ceil(top / TILE) * TILE; gy < top + height; gy += TILE)
        {
            canvas.drawLine(0, (float) (gy - top), width, (float) (gy - top), paint);
        }
        paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        canvas.drawCircle(width / 2f, height / 2f, 10, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", latitude, longitude), 8, height - 8, paint);
        return bitmap;
    }
}
