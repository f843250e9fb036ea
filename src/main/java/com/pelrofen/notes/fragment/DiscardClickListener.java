package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

/**
 * Discard of the save dialog: what was not saved is removed, then the editor closes.
 */
class DiscardClickListener implements DialogInterface.OnClickListener {
    private final EditNoteFragment fragment;

    DiscardClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteTempFiles();
        // nothing is left to open again at the next start
        fragment.clearNoteSavedFlag();
        fragment.closeFragment();
    }
}
