package com.pelrofen.notes.fragment;

import com.pelrofen.actionbar.ActionBarActivity;

/**
 * Opens the saved note on the load thread, then goes to the asked page on the UI thread, or to a
 * new last page (a new page is asked for, or the note has none).
 */
class OpenNoteTask implements Runnable {
    private final EditNoteFragment fragment;
    private final String path;
    private final int pageId;

    OpenNoteTask(EditNoteFragment fragment, String path, int pageId) {
        this.fragment = fragment;
        this.path = path;
        this.pageId = pageId;
    }

    @Override
    public void run() {
        final boolean opened = fragment.openNote(path);
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    fragment.dismissDialog(EditHandler.DIALOG_PROGRESS);
                    return;
                }
                fragment.busy = false;
                if (((ActionBarActivity) fragment.activity).getCompatActionBar() != null) {
                    ((ActionBarActivity) fragment.activity).getCompatActionBar().setTitle(fragment.noteTitle);
                }
                int target = Math.max(0, Math.min(pageId, fragment.note.getPageCount() - 1));
                if (fragment.newPage || !fragment.hasPageData) {
                    fragment.addEmptyPage();
                    target = fragment.note.getPageCount() - 1;
                }
                // the saved current index is not shown yet
                fragment.note.setCurrentIndex(-1);
                fragment.switchPage(target);
            }
        });
    }
}
