package com.pelrofen.notes.fragment;

import com.pelrofen.note.engine.tool.ToolResources;

/**
 * Once the editor's views are gone and the queued work is done: the note's cached thumbnails and
 * the tools' resources are freed.
 */
class ReleaseTask implements Runnable {
    private final EditNoteFragment fragment;

    ReleaseTask(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.note != null) {
            fragment.markNoteBitmapsDirty(fragment.note);
        }
        ToolResources.getInstance().release();
    }
}
