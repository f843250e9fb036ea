/*
 * Drives the editor's page manager popup through one scenario built on a single EditorRule. A new
 * note is given four pages, and the popup lists them. The marked-only filter is toggled on and
 * off, picking an item jumps to its page, and in edit mode a drag moves the first page to the end.
 * Then the add button appends a page. Each block relies on the state the one before it left. The
 * page objects copied at the start let later asserts compare the reorder against the original
 * pages, and a save and reopen checks that the stored order matches.
 */
package com.pelrofen.notes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrofen.note.engine.NoteEngine;
import com.pelrofen.note.engine.model.Note;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.notes.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The page manager popup of the editor: switching, the marked-only filter, adding, reordering. */
@RunWith(RobolectricTestRunner.class)
public class PageManagerTest
{
    /**
     * JUnit makes a new instance of the test class for each test method, so each test gets a fresh
     * rule.
     */
    private final EditorRule editor = new EditorRule();

    /**
     * Finds a view inside the manage popup's content view. It is used only after the page
     * indicator click has opened the manager.
     */
    private View manager(int id)
    {
        return editor.fragment.managePopupView.findViewById(id);
    }

    /**
     * The indicator reads "current/total", for example "2/4" after the second of four pages is
     * picked.
     */
    private String indicator()
    {
        return ((TextView) editor.activity.findViewById(R.id.page_indicator)).getText().toString();
    }

    @Test
    public void pagesAreListedPickedFilteredAddedAndReordered() throws Exception
    {
        // A new note starts on its first page. Three next-page clicks leave four pages with the
        // last one current, which is why position 3 is the selected item below.
        editor.open(new Intent("com.pelrofen.note.NEW"));
        for (int i = 0; i < 3; i++)
        {
            editor.click(R.id.next_page);
        }
        // Copied so that the starting order stays fixed, whatever later happens to the note's own
        // list.
        List<Page> pages = new ArrayList<>(editor.fragment.note.getPages());
        editor.click(R.id.page_indicator);
        assertTrue(editor.fragment.pageWindow.isShowing());
        // With no page marked, the filter toggle shows the no-marked toast. After the second
        // toggle, the adapter lists all four pages.
        manager(R.id.manage_mark_sort).performClick();
        assertEquals(editor.activity.getString(R.string.a_msg_no_marked_page), ShadowToast.getTextOfLatestToast());
        manager(R.id.manage_mark_sort).performClick();
        assertEquals(4, editor.fragment.pageAdapter.getCount());
        assertTrue(editor.fragment.pageAdapter.getView(3, null, editor.fragment.pageList).isSelected());

        // Picking position 1 closes the window and makes the second page current.
        editor.fragment.pageList.performItemClick(null, 1, 1);
        EditorRule.settle();
        assertFalse(editor.fragment.pageWindow.isShowing());
        assertEquals("2/4", indicator());
        // Bookmarks go on the second page and, two pages later, the fourth. The filter then lists
        // two items, and the second item's id is the fourth original page's hash code.
        editor.click(R.id.add_bookmark);
        editor.click(R.id.next_page);
        editor.click(R.id.next_page);
        editor.click(R.id.add_bookmark);
        editor.click(R.id.page_indicator);
        manager(R.id.manage_mark_sort).performClick();
        assertEquals(2, editor.fragment.pageAdapter.getCount());
        assertEquals(pages.get(3).hashCode(), editor.fragment.pageAdapter.getItemId(1));
        manager(R.id.manage_mark_sort).performClick();

        // Edit mode hides the add button with GONE and the filter toggle with INVISIBLE, and shows
        // the wrapper that receives the drag touches.
        manager(R.id.manage_edit).performClick();
        assertEquals(editor.activity.getString(R.string.a_msg_notify_change_position), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, manager(R.id.manage_add).getVisibility());
        assertEquals(View.INVISIBLE, manager(R.id.manage_mark_sort).getVisibility());
        assertEquals(View.VISIBLE, manager(R.id.manage_transition_wrapper_phone).getVisibility());
        View wrapper = manager(R.id.manage_transition_wrapper_phone);
        View popup = editor.fragment.managePopupView;
        // Measuring and laying out the popup by hand at 800 px wide gives the grid cells real
        // positions, which the touch coordinates are taken from.
        popup.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        popup.layout(0, 0, 800, popup.getMeasuredHeight());
        GridView grid = (GridView) manager(R.id.manage_grid);
        View first = grid.getChildAt(0);
        View fourth = grid.getChildAt(3);
        long time = SystemClock.uptimeMillis();
        // The press lands inside the first cell. The move is stamped 1700 ms after it and goes to
        // the centre of the fourth cell, where the finger is lifted.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
            first.getLeft() + 10, first.getTop() + 10, 0));
        EditorRule.settle();
        float x = fourth.getLeft() + fourth.getWidth() / 2f;
        float y = fourth.getTop() + fourth.getHeight() / 2f;
        wrapper.dispatchTouchEvent(MotionEvent.obtain(time, time + 1700, MotionEvent.ACTION_MOVE, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(time, time + 1750, MotionEvent.ACTION_UP, x, y, 0));
        EditorRule.settle();
        List<Page> order = editor.fragment.note.getPages();
        // Moving the first page to the end turns the order [0,1,2,3] into [1,2,3,0]. The current
        // page was the original fourth (index 3), so it now sits at index 2 and the indicator
        // reads 3/4.
        assertEquals(List.of(pages.get(1), pages.get(2), pages.get(3), pages.get(0)), order);
        assertEquals(2, editor.fragment.note.getCurrentIndex());
        assertEquals("3/4", indicator());
        // Dismissing the window ends edit mode, and the add button shows again.
        editor.fragment.pageWindow.dismiss();
        assertFalse(editor.fragment.pageAdapter.isEditing());
        assertEquals(View.VISIBLE, manager(R.id.manage_add).getVisibility());
        editor.click(R.id.page_indicator);

        // The added page goes after the four others and becomes current, so the indicator reads
        // 5/5.
        manager(R.id.manage_add).performClick();
        EditorRule.settle();
        assertEquals("5/5", indicator());
        // Reopening from the saved path must give the first four pages in the reordered order,
        // compared by ink name.
        String path = editor.fragment.note.getPath();
        editor.fragment.note.save();
        Note opened = NoteEngine.open(path);
        for (int i = 0; i < 4; i++)
        {
            assertEquals(order.get(i).getInkName(), opened.getPage(i).getInkName());
        }
    }
}
