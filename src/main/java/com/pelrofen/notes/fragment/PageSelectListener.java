package com.pelrofen.notes.fragment;

import com.pelrofen.note.engine.model.Page;

/**
 * Told when a page of the note has been shown in the editor.
 */
public interface PageSelectListener {
    void onPageSelected(int index, Page page);
}
