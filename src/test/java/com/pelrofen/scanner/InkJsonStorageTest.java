/*
 * Round-trips pen strokes through InkJsonStorage's JSON file in the app cache folder. stroke
 * builds a stroke of width 8 from x,y pairs. points prints each loaded point as "x,y,flag", so a
 * whole point list can be compared as one string. The tests save at one scale and load at another,
 * and read hand-written JSON with a unit offset, defaults and a unit without pens that sets only
 * the dpi. They also save a page with no strokes, which removes the file, load a missing file, and
 * load the scanner library from an empty path.
 */
package com.pelrofen.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrofen.note.engine.EngineUtils;
import com.pelrofen.note.engine.graphics.DeferredBitmapSet;
import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.graphics.ZoomAnimRunnable;
import com.pelrofen.note.engine.model.Page;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scanner's ink file: strokes written and read back, scaled, and its empty and missing cases;
 * the scanner engine without its native library.
 */
@RunWith(RobolectricTestRunner.class)
public class InkJsonStorageTest
{
    /**
     * Every test uses the same file and either overwrites or deletes it first.
     */
    private final String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "inks.json").getPath();

    private static DeferredBitmapSet stroke(int type, int color, int alpha, float... xy)
    {
        DeferredBitmapSet stroke = new DeferredBitmapSet(type, color, 8, alpha);
        for (int i = 0; i < xy.length; i += 2)
        {
            stroke.addPoint(new ZoomAnimRunnable(xy[i], xy[i + 1], 2, 10));
        }
        return stroke;
    }

    /**
     * In the loaded strings, the first point has flag 0, the last has 1 and any point between them
     * has 2.
     */
    private static String points(GraphicsElement element)
    {
        StringBuilder text = new StringBuilder();
        for (ZoomAnimRunnable point : ((DeferredBitmapSet) element).getPoints())
        {
            text.append(point.x).append(',').append(point.y).append(',').append(point.flag).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void savedStrokesLoadBackScaledWithTheirColourAndAlpha() throws Exception
    {
        Page page = new Page("scan", 400, 300);
        page.setDpi(240);
        page.add(stroke(1, 0xFF112233, 0x80, 100, 50, 120, 60), true);
        page.add(stroke(3, 0xFFFFFF00, 0xFF, 10, 10, 30, 40, 50, 20), true);
        page.add(stroke(4, 0xFF000000, 0xFF, 8, 8), true);
        // Scale 2 against page scale 1: widths and points are stored halved.
        InkJsonStorage.saveInks(page, path, 2, 400, 300);

        // The page to load into starts at 200x150 and marked changed. Loading replaces its size
        // with the stored 400x300 and its dpi with 240, and clears the changed flag.
        Page loaded = new Page("scan", 200, 150);
        loaded.setChanged(true);
        assertTrue(InkJsonStorage.loadInks(loaded, path, 1));
        assertFalse(loaded.isChanged());
        assertEquals(400, loaded.getPageWidth());
        assertEquals(300, loaded.getPageHeight());
        assertEquals(240, loaded.getDpi(), 0);
        List<GraphicsElement> inks = loaded.getElements(DeferredBitmapSet.class);
        assertEquals(3, inks.size());
        DeferredBitmapSet mark = (DeferredBitmapSet) inks.get(0);
        assertEquals(1, mark.getType());
        assertEquals(0xFF112233, mark.getColor());
        assertEquals(0x80, mark.getAlpha());
        assertEquals(8, mark.getStrokeWidth(), 0);
        // Width and points come back at the values they were built with.
        assertEquals("100.0,50.0,0 120.0,60.0,1", points(mark));
        DeferredBitmapSet highlight = (DeferredBitmapSet) inks.get(1);
        assertEquals(3, highlight.getType());
        assertEquals(0xFFFFFF00, highlight.getColor());
        // The highlight stroke (type 3) was saved with alpha 0xFF but loads with 0x99.
        assertEquals(0x99, highlight.getAlpha());
        assertEquals("10.0,10.0,0 30.0,40.0,2 50.0,20.0,1", points(highlight));
        // An unknown pen type is stored as 0; a single point is only a start.
        assertEquals(0, ((DeferredBitmapSet) inks.get(2)).getType());
        assertEquals("8.0,8.0,0", points(inks.get(2)));
    }

    @Test
    public void unitOffsetsAndDefaultsApplyAndAUnitWithoutPensStillSetsItsDpi() throws Exception
    {
        // The first unit sits at offset 10x20, and the load runs at scale 2. Point (1,2) becomes
        // ((1+10)*2, (2+20)*2) = (22,44), and (3,4) becomes (26,48). The width 3 becomes 6. The
        // RGBA value -16776961 is 0xFF0000FF, read as red FF, green 00, blue 00, alpha FF, which
        // gives colour 0xFFFF0000 and alpha 0xFF. A pen without a type loads as type 1.
        EngineUtils.writeFile("{\"graphics\":[{\"pos\":\"10x20\",\"pen\":[{\"width\":3,\"RGBA\":-16776961,"
            + "\"points\":\"1,2,3,4\"}]},{\"pos\":\"0x0\",\"dpi\":300}]}", path);
        Page page = new Page("scan", 400, 300);
        assertTrue(InkJsonStorage.loadInks(page, path, 2));
        // No unit gives a size, so the width stays 400. The dpi of 300 comes from the second unit,
        // which has no pens.
        assertEquals(400, page.getPageWidth());
        assertEquals(300, page.getDpi(), 0);
        DeferredBitmapSet ink = (DeferredBitmapSet) page.getElements().get(0);
        assertEquals(1, ink.getType());
        assertEquals(0xFFFF0000, ink.getColor());
        assertEquals(0xFF, ink.getAlpha());
        assertEquals(6, ink.getStrokeWidth(), 0);
        assertEquals("22.0,44.0,0 26.0,48.0,1", points(ink));
    }

    @Test
    public void aPageWithoutStrokesDeletesTheFileAndAMissingFileLoadsNothing() throws Exception
    {
        // Saving a page without strokes removes the file written just before.
        EngineUtils.writeFile("{}", path);
        Page page = new Page("scan", 400, 300);
        InkJsonStorage.saveInks(page, path, 1, 400, 300);
        assertFalse(new File(path).exists());

        page.setChanged(true);
        // Loading the now missing file returns false, clears the changed flag and adds no
        // elements.
        assertFalse(InkJsonStorage.loadInks(page, path, 1));
        assertFalse(page.isChanged());
        assertTrue(page.getElements().isEmpty());
    }

    @Test
    public void scannerEngineLoadsWithoutItsNativeLibrary()
    {
        // Nothing is at that path; the call must return without throwing.
        ScannerEngine.loadScannerLibrary("/nowhere");
    }
}
