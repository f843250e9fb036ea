/*
 * Builds a note of four 200x300 pages, each with paper, and bookmarks pages 0 and 2. It binds a
 * NotePageAdapter to a HorizontalListView laid out 1000 by 200, then checks the item views the
 * list creates: page numbers, selection, bookmark marks, editing state and thumbnails. Thumbnails
 * come from the shared CacheManager cache. The helpers idle the main looper before each child
 * lookup, so changes made through the adapter are laid out before they are read.
 */
package com.pelrofen.notes.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.note.engine.model.Note;
import com.pelrofen.note.engine.storage.NotePaths;
import com.pelrofen.notes.R;
import com.pelrofen.util.CacheManager;
import com.pelrofen.util.PaperUtil;
import com.pelrofen.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The page manager's list of a note's pages: four pages, the first and third bookmarked. */
@RunWith(RobolectricTestRunner.class)
public class NotePageAdapterTest
{
    /**
     * Fields are set up per test instance, so each test gets its own activity, note and list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Note note = new Note("Pages", "2001", 2001L);
    private final NotePageAdapter adapter;
    private final HorizontalListView list = new HorizontalListView(activity, null);

    public NotePageAdapterTest()
    {
        for (int i = 0; i < 4; i++)
        {
            // The third argument to addPage is true only for the first page.
            note.addPage(200, 300, i == 0).setPaper(PaperUtil.createPaper(activity, 1));
        }
        note.getPage(0).setBookmarked(true);
        note.getPage(2).setBookmarked(true);
        adapter = new NotePageAdapter(activity, note, note.getPath());
        adapter.setDisplayMode(2);
        list.setListAdapter(adapter);
        // The 1000-pixel width gives the list room to lay out all four items, which the
        // child-count asserts rely on.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 200));
        ShadowLooper.idleMainLooper();
    }

    private View item(int index)
    {
        // Idling first lets a pending layout or rebind run, for example after setSelectedItemId or
        // notifyDataSetChanged.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(index);
    }

    private String number(int index)
    {
        return ((TextView) item(index).findViewById(R.id.page_number)).getText().toString();
    }

    private Bitmap thumbnail(int index)
    {
        return ((BitmapDrawable) ((ImageView) item(index).findViewById(R.id.page_thumbnail)).getDrawable()).getBitmap();
    }

    @Test
    public void listsPagesWithSelectionBookmarksAndEditing()
    {
        adapter.setSelectedItemId(adapter.getItemId(1));
        assertEquals(4, list.getChildCount());
        // Numbers are one-based: the item at index 3 shows "4".
        assertEquals("4", number(3));
        assertTrue(item(1).isSelected());
        assertFalse(item(0).isSelected());
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.page_mark).getVisibility());
        assertEquals(View.GONE, item(1).findViewById(R.id.page_mark).getVisibility());

        adapter.startEditing();
        // Editing mode marks items as activated without adding or dropping any items.
        assertTrue(item(3).isActivated());
        assertEquals(4, list.getChildCount());
    }

    @Test
    public void savedThumbnailShowsThroughTheCache() throws Exception
    {
        // The cache is emptied and the note is not yet saved, so the first item has no bitmap to
        // show.
        CacheManager.getCache().clear();
        assertNull(thumbnail(0));

        note.save();
        adapter.notifyDataSetChanged();
        Bitmap shown = thumbnail(0);
        // The cache key is the note's directory followed by the page's bitmap name. assertSame
        // then shows the view holds that very cached bitmap.
        Object cached = CacheManager.getCache().get(NotePaths.getNoteDir(note.getPath()) + note.getPage(0).getBitmapName());
        assertEquals(240, shown.getWidth());
        assertSame(cached, shown);
    }
}
