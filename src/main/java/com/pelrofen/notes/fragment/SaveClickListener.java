package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

/**
 * Save of the save dialog: saves the note, then goes back; an annotation goes back to the scanner.
 */
class SaveClickListener implements DialogInterface.OnClickListener {
    private final EditNoteFragment fragment;

    SaveClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.fromScanner) {
            fragment.saveToScanner();
        } else {
            fragment.saveAndBack();
        }
    }
}
