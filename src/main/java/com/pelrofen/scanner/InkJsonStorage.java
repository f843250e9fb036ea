/*
 * Reads and writes a page's ink strokes as JSON: a "graphics" array of units, each with a "pos"
 * offset written as "XxY", optional "scale" and "dpi", and a "pen" array of strokes. Each stroke
 * holds a width, a type, a packed RGBA value and a flat comma-separated list of point coordinates.
 * loadInks turns each stroke into a DeferredBitmapSet of ZoomAnimRunnable points added to the
 * Page, and saveInks writes the page's DeferredBitmapSet elements back as one unit at "0x0".
 * Coordinates and widths are stored divided by the dock scale and multiplied back on load, and
 * malformed required fields raise JSONException to the caller.
 */
package com.pelrofen.scanner;

import com.pelrofen.note.engine.EngineUtils;
import com.pelrofen.note.engine.graphics.DeferredBitmapSet;
import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.graphics.ZoomAnimRunnable;
import com.pelrofen.note.engine.model.Page;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InkJsonStorage
{

    /**
     * Returns false when the file does not exist and true after loading. In both cases the page is
     * marked unchanged, so loaded strokes do not count as edits.
     */
    public static boolean loadInks(Page page, String path, float dockScale) throws JSONException
    {
        if (new File(path).exists())
        {
            JSONObject json = new JSONObject(EngineUtils.readFile(path));
            EngineUtils.log("ScannerFormat", "load Scanner Inks>>>" + json);
            JSONArray rootlist = json.getJSONArray("graphics");
            for (int index = 0; index < rootlist.length(); ++index)
            {
                JSONObject units = rootlist.getJSONObject(index);   
                String pos = units.getString("pos");
                // pos must hold two integers separated by "x", such as "12x40"; a missing part
                // throws from the array index or from parseInt.
                String xy[] = pos.split("x");
                int x = Integer.parseInt(xy[0]);
                int y = Integer.parseInt(xy[1]);
                JSONArray pens = null;
                // A missing pen array is only logged. pens stays null, so the unit's scale and dpi
                // are still applied and its stroke loop is skipped.
                try
                {
                    pens = units.getJSONArray("pen");
                }
                catch (JSONException e1)
                {
                    EngineUtils.logError(e1.getMessage());
                }
                if (!units.isNull("scale"))
                {
                    // The page is resized by the ratio of the file's scale to the current dock
                    // scale, and the file's scale then becomes the dock scale for every later
                    // width and point. For example, with dockScale 1.0 and scale 2.0, a 500x700
                    // page becomes 1000x1400 and points are doubled.
                    double ratio = units.getDouble("scale") / dockScale;
                    page.setSize((int)(page.getPageWidth() * ratio), (int)(ratio * page.getPageHeight()));
                    dockScale = (float)units.getDouble("scale");
                }
                if (!units.isNull("dpi"))
                {
                    float dpi = (float)units.getDouble("dpi");
                    EngineUtils.log("ScannerFormat", "load scanner ink>>>DPI:" + dpi);
                    page.setDpi(dpi);
                }
                
                for (int snum = 0; pens != null && snum < pens.length(); ++snum)
                {
                    JSONObject subs = pens.getJSONObject(snum);
                    float width = (float)(subs.getDouble("width") * dockScale);
                    // A stroke without "type" is loaded as type 1.
                    int type = subs.optInt("type", 1);
                    int RGBA = subs.getInt("RGBA");
                    // RGBA packs the colour in the upper 24 bits and the alpha in the low 8, so
                    // 0x11223380 yields opaque colour 0xFF112233 and alpha 0x80. The mask after
                    // the shift discards sign-extended bits.
                    DeferredBitmapSet dset = new DeferredBitmapSet(type, 
                            (RGBA >> 8) & 0x00FFFFFF | 0xFF000000, 
                            width,
                            RGBA & 0x000000FF);
                    
                    String pointMap = subs.getString("points");
                    String points[] = pointMap.split(",");
                    int px = 0;
                    int py = 0;
                    for (int indexSub = 0; indexSub < points.length; indexSub+=2)
                    {
                        // Each point is offset by the unit's pos and then scaled. With pos 10x20,
                        // dockScale 2 and stored pair 5,6, the point becomes 30,52.
                        px = (int)(((Integer.parseInt(points[indexSub]) + x)) * dockScale);
                        py = (int)(((Integer.parseInt(points[indexSub+1]) + y)) * dockScale);
                        // 0: start, 1: end, 2: moving
                        int flg = 2;
                        // The first pair gets flag 0 and the last pair gets flag 1. A stroke with
                        // a single pair gets only the start flag, because the first test wins.
                        if(indexSub == 0)
                            flg = 0;
                        else if (indexSub == points.length - 2)
                            flg = 1;
                        dset.addPoint(new ZoomAnimRunnable(px, py, flg, 10));
                    }
                    page.add(dset, false);
                }
                
            }
            page.setChanged(false);
            return true;
        }
        page.setChanged(false);
        return false;
    }

    /**
     * Writes every DeferredBitmapSet on the page as one unit at offset 0x0. When the page has
     * none, it deletes the file at path instead, so an emptied page leaves no stale file behind.
     */
    public static void saveInks(Page page, String path, float scale, int width, int height) throws JSONException
    {
        List<GraphicsElement> inks = page.getElements(DeferredBitmapSet.class);
        if (inks.size() > 0)
        {
            JSONObject root = new JSONObject();
            JSONArray rootlist = new JSONArray();
            root.put("graphics", rootlist);
            JSONObject units = new JSONObject();
            units.put("pos", "0x0");
            units.put("size", width + "x" + height);
            // The saved scale is the requested scale relative to the page's current scale; scale 2
            // on a page at scale 4 stores 0.5. Widths and points are divided by it, so loading
            // with that scale restores them.
            float dockscale = scale / page.getScale();
            units.put("scale", dockscale);
            units.put("dpi", page.getDpi());
            JSONArray pens = new JSONArray();
            units.put("pen", pens);
            rootlist.put(units);
            
            for (GraphicsElement info : inks)
            {
                DeferredBitmapSet dset = (DeferredBitmapSet)info;
                JSONObject subs = new JSONObject();
                pens.put(subs);
                subs.put("width", dset.getStrokeWidth() / dockscale);
                // Element types 1, 2 and 3 keep their number, and any other type is written as 0.
                // Type 3 also masks its alpha with 153, so alpha 255 is written as 153.
                int pen_type = 0;
                int Transparency = 0xFF;
                switch (dset.getType())
                {
                    case 1:
                        pen_type = 1;
                        break;
                    case 2:
                        pen_type = 2;
                        break;
                    case 3:
                        pen_type = 3;
                        Transparency = 153;
                        break;
                    default:
                        break;
                }
                subs.put("type", pen_type);
                // Inverse of the load packing: colour 0xFF112233 with alpha 0x80 becomes
                // 0x11223380, and the colour's own alpha byte is dropped.
                subs.put("RGBA", ((dset.getColor() & 0x00FFFFFF) << 8) | (Transparency & dset.getAlpha()));
                List<ZoomAnimRunnable> points = dset.getPoints();
                StringBuffer sbf = new StringBuffer();
                for (ZoomAnimRunnable point : points)
                {
                    // Coordinates are truncated to int after dividing, so fractional positions are
                    // lost on save.
                    sbf.append((int)(point.x / dockscale) + ",");
                    sbf.append((int)(point.y / dockscale) + ",");
                }
                // Removes the trailing comma left after the last y.
                sbf.deleteCharAt(sbf.length() - 1);
                String pointsStr = sbf.toString();
                subs.put("points", pointsStr);
            }
            EngineUtils.writeFile(root.toString(), path);
            EngineUtils.log("ScannerFormat", "save Scanner Inks>>>" + root);
        }
        else
        {
            // delete this file
            File file = new File(path);
            if (file.exists())
            {
                boolean result = file.delete();
                EngineUtils.log("ScannerFormat", "delete json file for no ink:" + (result ? "succeed" : "failed"));
            }
        }
    }

}
