/*
 * Implements ReorderHelper for an AdapterView of note pages. scroll turns a direction code into a
 * 50-pixel smooth scroll of an AbsListView or HorizontalListView. pointToPosition maps a touch
 * onto the adapter position of the visible child under it. onTransit moves a page inside the Note
 * held by a NotePageAdapter, updating the current index and asking the fragment to show the page
 * when that index shifts. onLongPress only records statistics.
 */
package com.pelrofen.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.pelrofen.note.engine.model.Note;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.note.stats.ActionStats;
import com.pelrofen.note.stats.EventTracker;
import com.pelrofen.notes.adapter.NotePageAdapter;
import com.pelrofen.notes.fragment.EditNoteFragment;
import com.pelrofen.util.CommonUtil;

/**
 * Connects drag reordering to a page list: it scrolls the list, hit-tests its items and moves
 * pages in the note.
 */
public class EditGridController implements ReorderHelper {
    private EditNoteFragment fragment;
    private AdapterView<ListAdapter> adapterView;

    /**
     * A null adapter view fails at once with NullPointerException; the fragment is not checked.
     */
    public EditGridController(EditNoteFragment editNoteFragment, AdapterView<ListAdapter> adapterView) {
        this.adapterView = adapterView;
        this.fragment = editNoteFragment;
        if (this.adapterView == null) {
            throw new NullPointerException("GridView null");
        }
    }

    /**
     * Codes -5 and -3 scroll an AbsListView by +50 and -50 pixels, and -4 and -2 do the same for a
     * HorizontalListView; other codes do nothing yet still return true. False means the view is of
     * neither type.
     */
    public boolean scroll(int direction, int duration) {
        boolean success = true;
        if (this.adapterView instanceof AbsListView) {
            switch (direction) {
                case -5:
                    ((AbsListView) this.adapterView).smoothScrollBy(50, duration);
                    break;
                case -3:
                    ((AbsListView) this.adapterView).smoothScrollBy(-50, duration);
                    break;
                default:
                    break;
            }
        } else if (this.adapterView instanceof HorizontalListView) {
            switch (direction) {
                case -4:
                    ((HorizontalListView) this.adapterView).smoothScrollBy(50, duration);
                    break;
                case -2:
                    ((HorizontalListView) this.adapterView).smoothScrollBy(-50, duration);
                    break;
                default:
                    break;
            }
        } else {
            success = false;
        }
        return success;
    }

    public int getFirstVisiblePosition() {
        return this.adapterView.getFirstVisiblePosition();
    }

    /**
     * The point is read in the adapter view's coordinates. The first child containing it gives the
     * first visible position plus the child's index, e.g. child 2 with first visible 10 gives 12;
     * no hit gives -1.
     */
    public int pointToPosition(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        Rect rect = new Rect();
        for (int i = 0; i < this.adapterView.getChildCount(); i++) {
            View childAt = this.adapterView.getChildAt(i);
            rect.set(childAt.getLeft(), childAt.getTop(), childAt.getRight(), childAt.getBottom());
            if (rect.contains(x, y)) {
                return this.adapterView.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /**
     * Moves the page from oldPos to newPos and keeps the current index on the same page. Does
     * nothing without a NotePageAdapter or its document.
     */
    public void onTransit(int oldPos, int newPos) {
        CommonUtil.logDebug("EditTransitionAdapter", "onTransit>>>oldPos:" + oldPos + ",newPos:" + newPos);
        ListAdapter adapter = this.adapterView.getAdapter();
        if (adapter instanceof NotePageAdapter) {
            NotePageAdapter pageAdapter = (NotePageAdapter) adapter;
            Note document = pageAdapter.getDocument();
            if (document != null) {
                // The page is fetched before removal, and newPos indexes the list after that
                // removal.
                Page page = document.getPage(oldPos);
                document.getPages().remove(oldPos);
                document.addPage(newPos, page);
                int current = document.getCurrentIndex();
                if (current == oldPos) {
                    document.setCurrentIndex(newPos);
                    this.fragment.showPageAt(newPos);
                } else {
                    // Pages between the old and new slot shift by one toward the gap.
                    boolean movedUp = oldPos > newPos;
                    int newCurrent;
                    boolean inRange;
                    // e.g. moving 5 to 2 turns a current index of 3 into 4, and moving 2 to 5
                    // turns 3 into 2; indices outside the moved span stay as they are.
                    if (current < (movedUp ? newPos : oldPos) || current > (movedUp ? oldPos : newPos)) {
                        inRange = false;
                    } else {
                        inRange = true;
                    }
                    if (inRange) {
                        if (movedUp) {
                            newCurrent = current + 1;
                        } else {
                            newCurrent = current - 1;
                        }
                        document.setCurrentIndex(newCurrent);
                        this.fragment.showPageAt(newCurrent);
                    }
                }
                // The note is marked modified and the adapter refreshed whether or not the current
                // index moved.
                document.setModified(true);
                pageAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onLongPress() {
        EventTracker.trackEvent(this.adapterView.getContext(), "EditNoteFragment", "LongPress Action", "EditNoteFragment Long Press Change Page Order", 0L);
        ActionStats.record(3341);
    }
}
