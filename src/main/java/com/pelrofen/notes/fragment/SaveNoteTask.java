package com.pelrofen.notes.fragment;

import com.pelrofen.note.engine.model.Note;
import com.pelrofen.util.CommonUtil;
import com.pelrofen.util.NoteDbUtil;

/**
 * Saves the note with its pages and its row in the notes table, evicts its cached thumbnails,
 * then sends the message what to the UI handler.
 */
class SaveNoteTask implements Runnable {
    private final EditNoteFragment fragment;
    private final int what;

    SaveNoteTask(EditNoteFragment fragment, int what) {
        this.fragment = fragment;
        this.what = what;
    }

    @Override
    public void run() {
        Note note = fragment.note;
        try {
            note.save();
            fragment.noteId = NoteDbUtil.saveNote(fragment.activity, fragment.noteId, note.getPath(),
                    note.getTitle(), note.isMemo(), note.getPageCount());
        } catch (Exception e) {
            CommonUtil.logError("EditNoteFragment", "save note: " + e);
        }
        fragment.markNoteBitmapsDirty(note);
        fragment.uiHandler.sendEmptyMessage(what);
    }
}
