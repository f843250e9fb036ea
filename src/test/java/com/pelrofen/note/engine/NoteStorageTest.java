/*
 * Robolectric tests of a note's round trip through storage. One test saves a two-page note holding
 * strokes, text, a picture and a voice clip, opens it again and compares each page element by
 * element through JSON. Another checks that a page saved to a temp file is what a reopened note
 * loads, until clearTempFiles removes it. A third checks how default titles are numbered through
 * the notes table.
 */
package com.pelrofen.note.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;

import com.pelrofen.note.engine.graphics.DeferredBitmapSet;
import com.pelrofen.note.engine.graphics.PictureElement;
import com.pelrofen.note.engine.graphics.TextElement;
import com.pelrofen.note.engine.graphics.ZoomAnimRunnable;
import com.pelrofen.note.engine.model.Note;
import com.pelrofen.note.engine.model.NoteListener;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.note.engine.storage.NotePaths;
import com.pelrofen.notes.R;
import com.pelrofen.util.NoteDbUtil;
import com.pelrofen.util.PaperUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notes saved and opened again, temp files of switched pages, and the notes table. */
@RunWith(RobolectricTestRunner.class)
public class NoteStorageTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a DeferredBitmapSet from the given type, color, width and alpha and adds two
     * ZoomAnimRunnable points, so each stroke has content that must survive saving.
     */
    private static DeferredBitmapSet stroke(int type, int color, float width, int alpha)
    {
        DeferredBitmapSet stroke = new DeferredBitmapSet(type, color, width, alpha);
        stroke.addPoint(new ZoomAnimRunnable(10, 20, 0, 5));
        stroke.addPoint(new ZoomAnimRunnable(60, 80, 1, 7));
        return stroke;
    }

    /**
     * Lists the names in the note's directory that end in ".tmp", which is how the tests count
     * temp files.
     */
    private static String[] tempFiles(Note note)
    {
        return new File(note.getPath()).list(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.endsWith(".tmp");
            }
        });
    }

    /**
     * Pages count as equal when they have the same number of elements and, in the same order, each
     * element serializes to the same JSON string. Object identity is not compared.
     */
    private static void assertSameElements(Page expected, Page actual) throws Exception
    {
        assertEquals(expected.getElements().size(), actual.getElements().size());
        for (int i = 0; i < expected.getElements().size(); i++)
        {
            assertEquals(expected.getElements().get(i).toJson().toString(), actual.getElements().get(i).toJson().toString());
        }
    }

    @Test
    public void twoPageNoteSavedAndOpenedAgainIsEqual() throws Exception
    {
        Note note = new Note("Trip", "1001", 1001L);
        note.setXdpi(160);
        note.setCover(2);
        // Each page change is recorded as "last>current/total".
        final List<String> changes = new ArrayList<String>();
        note.setNoteListener(new NoteListener()
        {
            @Override
            public void onPageChanged(int last, int current, int total)
            {
                changes.add(last + ">" + current + "/" + total);
            }
        });
        Page first = note.addPage(800, 1000, true);
        first.setPaper(PaperUtil.createPaper(app, 2));
        first.add(stroke(1, 0xFFFF0000, 4, 255), true);
        first.add(stroke(3, 0xFFFFFF00, 20, 0x99), true);
        TextElement text = new TextElement("Hello", 100, 200, 300, 24, 0xFF0000FF);
        text.setShadow(4, EngineUtils.shadowColorOf(0xFF0000FF));
        first.add(text, true);
        first.setBookmarked(true);

        Page second = note.addPage(800, 1000, false);
        second.setPaper(PaperUtil.createPaper(app, 6));
        File image = new File(app.getCacheDir(), "photo.jpg");
        EngineUtils.writeFile("jpeg bytes", image.getPath());
        second.add(new PictureElement(image.getPath(), new RectF(10, 20, 110, 220), 90), true);
        File voice = new File(NotePaths.getRecordDir(), "1002.amr");
        EngineUtils.writeFile("amr bytes", voice.getPath());
        NoteEngine.setVoice(second, voice.getPath());

        note.setCurrentPage(1);
        // Writes the first page, which is no longer current, to a temp file while the note itself
        // stays unsaved.
        note.saveTemp(first);
        assertEquals(1, tempFiles(note).length);
        // The listener fired twice: from -1 to 0 with one page, then from 0 to 1 with two pages.
        assertEquals("[-1>0/1, 0>1/2]", changes.toString());
        assertTrue(note.isModified());
        // save() clears the modified flag and removes the temp file. It also moves the voice clip
        // from the record directory into the note's resource directory and points the picture at a
        // copy there, which the next asserts check.
        note.save();
        assertFalse(note.isModified());
        assertEquals(0, tempFiles(note).length);
        assertFalse(voice.exists());
        String resources = NotePaths.getResourceDir(note.getPath());
        assertEquals("amr bytes", EngineUtils.readFile(resources + "/1002.amr"));
        assertTrue(((PictureElement) second.getElements().get(0)).getPath().startsWith(resources + "/"));

        // This note is read back from disk alone. The asserts below check the note's own fields
        // first, then each page.
        Note opened = NoteEngine.open(note.getPath());
        assertEquals("Trip", opened.getTitle());
        assertEquals(2, opened.getCover());
        assertFalse(opened.isMemo());
        assertEquals(1, opened.getCurrentIndex());
        assertEquals(2, opened.getPageCount());
        for (int i = 0; i < 2; i++)
        {
            Page saved = note.getPage(i);
            Page page = opened.getPage(i);
            // canLoad is true before load and false after it, so each page's content is read once.
            assertTrue(opened.getPageLoader().canLoad(page));
            opened.getPageLoader().load(page);
            assertFalse(opened.getPageLoader().canLoad(page));
            assertEquals(800, page.getPageWidth());
            assertEquals(1000, page.getPageHeight());
            assertEquals(160, page.getDpi(), 0);
            assertEquals(saved.getPaper().getShadingId(), page.getPaper().getShadingId());
            assertEquals(saved.isBookmarked(), page.isBookmarked());
            assertEquals(saved.getVoicePath(), page.getVoicePath());
            assertTrue(page.hasBitmapCache());
            assertTrue(new File(NotePaths.getNoteDir(note.getPath()) + page.getBitmapName()).exists());
            assertSameElements(saved, page);
        }
        // The picture's path now leads into the note's resources, and the copy there keeps the
        // original bytes.
        assertEquals("jpeg bytes", EngineUtils.readFile(((PictureElement) opened.getPage(1).getElements().get(0)).getPath()));
        assertNull(opened.getPage(0).getVoicePath());
        assertFalse(opened.isModified());
        // Opening a path that holds no note returns null.
        assertNull(NoteEngine.open(NotePaths.getNotePath("missing")));
    }

    @Test
    public void discardedNoteLosesOnlyItsTempFiles() throws Exception
    {
        Note note = new Note("Plan", "2001", 2001L);
        note.addPage(600, 800, true).setPaper(PaperUtil.createPaper(app, 0));
        note.getPage(0).add(stroke(4, 0xFF000000, 2, 255), true);
        note.save();

        Note edited = NoteEngine.open(note.getPath());
        Page page = edited.getPage(0);
        edited.getPageLoader().load(page);
        page.add(stroke(5, 0xFF00FF00, 6, 255), true);
        // The edited page goes only to a temp file. The saved note still holds one stroke.
        edited.saveTemp(page);

        // A page left in a temp file is read from it, and its note counts as changed.
        Note restored = NoteEngine.open(note.getPath());
        // A fresh open loads page 0 from the temp file, with both strokes, rather than from the
        // saved note.
        restored.getPageLoader().load(restored.getPage(0));
        assertSameElements(page, restored.getPage(0));
        assertTrue(restored.isModified());

        // Clearing the temp files leaves the saved note alone, so the reopened page matches the
        // one-stroke original and is not marked modified.
        edited.clearTempFiles();
        assertEquals(0, tempFiles(edited).length);
        Note reopened = NoteEngine.open(note.getPath());
        reopened.getPageLoader().load(reopened.getPage(0));
        assertSameElements(note.getPage(0), reopened.getPage(0));
        assertFalse(reopened.isModified());
    }

    @Test
    public void titlesSkipTakenNumbers()
    {
        String prefix = app.getString(R.string.a_default_title_prefix);
        // Titles 1 and 3 are taken, so generateTitle returns the lowest free number, 2.
        NoteDbUtil.saveNote(app, -1L, "/n/1", prefix + "1", false, 1);
        NoteDbUtil.saveNote(app, -1L, "/n/3", prefix + "3", false, 1);
        assertEquals(prefix + "2", NoteDbUtil.generateTitle(app, prefix));
    }
}
