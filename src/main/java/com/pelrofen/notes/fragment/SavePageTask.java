package com.pelrofen.notes.fragment;

import com.pelrofen.note.engine.model.Page;
import com.pelrofen.util.CommonUtil;

/**
 * Keeps the elements of the page just left in its temp file until the note is saved.
 */
class SavePageTask implements Runnable {
    private final EditNoteFragment fragment;
    private final Page oldPage;

    SavePageTask(EditNoteFragment fragment, Page oldPage) {
        this.fragment = fragment;
        this.oldPage = oldPage;
    }

    @Override
    public void run() {
        if (oldPage.isChanged()) {
            try {
                fragment.note.saveTemp(oldPage);
            } catch (Exception e) {
                CommonUtil.logError("EditNoteFragment", "save page: " + e);
            }
        }
    }
}
