package com.pelrofen.notes.fragment;

import com.pelrofen.note.engine.view.DrawViewGroup;

/**
 * Starts the note once the canvas has its size: a new note gets pages of the canvas's size (the
 * scanner's of its bitmap) and its first page; a note to open is loaded, its pages keeping their
 * own size.
 */
class CanvasSizeListener implements DrawViewGroup.OnCanvasSizeListener {
    private final EditNoteFragment fragment;
    private boolean started;

    CanvasSizeListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCanvasSizeChanged(int width, int height) {
        if (started || !fragment.ready) {
            return;
        }
        started = true;
        fragment.pageWidth = width;
        fragment.pageHeight = height;
        if (fragment.fromScanner) {
            fragment.pageWidth = fragment.bitmapWidth;
            fragment.pageHeight = fragment.bitmapHeight;
            fragment.postPageTask();
        } else if (fragment.isNewNote) {
            fragment.postPageTask();
        } else if (fragment.noteOpened || fragment.restoreNote) {
            fragment.loadNoteAsync(fragment.notePath, fragment.pageId);
        }
    }
}
