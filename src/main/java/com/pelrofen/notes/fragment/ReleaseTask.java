package com.pelrofen.notes.fragment;

import com.pelrofen.note.engine.tool.ToolResources;
import com.pelrofen.util.CacheManager;

/**
 * Once the editor's views are gone and the queued work is done: the cached thumbnails and the
 * tools' resources are freed.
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
        CacheManager.getCache().clear();
        ToolResources.getInstance().release();
    }
}
