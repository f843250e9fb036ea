package com.pelrofen.notes.fragment;

import android.preference.PreferenceManager;

import com.pelrofen.note.engine.storage.NotePaths;
import com.pelrofen.util.CommonUtil;

/**
 * Keeps the note as it is being edited, so that a recreated editor can open it again, and marks
 * the edit state as saved, with the note's path, page and id for the next start.
 */
class SaveStateTask implements Runnable {
    private final EditNoteFragment fragment;

    SaveStateTask(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.note == null) {
            return;
        }
        try {
            fragment.note.save();
            // the note's row is written only by the editor's own save
            fragment.note.setModified(true);
            PreferenceManager.getDefaultSharedPreferences(fragment.activity).edit()
                    .putBoolean("note_saved", true)
                    .putString("saved_path", fragment.note.getPath())
                    .putInt("saved_page_num", fragment.note.getCurrentIndex())
                    .putLong("saved_note_id", fragment.noteId).commit();
        } catch (Exception e) {
            CommonUtil.logError("EditNoteFragment", "save state: " + e);
        }
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.hideProgress();
                // saving moved a new recording into the note's resource folder
                if (fragment.page != null && fragment.page.getVoicePath() != null) {
                    fragment.voicePath = NotePaths.getResourceDir(fragment.note.getPath()) + "/"
                            + fragment.page.getVoicePath();
                }
            }
        });
    }
}
