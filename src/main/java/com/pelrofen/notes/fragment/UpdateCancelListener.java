package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

/**
 * Cancel of the scanner version dialog: the editor closes.
 */
class UpdateCancelListener implements DialogInterface.OnClickListener {
    private final EditNoteFragment fragment;

    UpdateCancelListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.activity.finish();
    }
}
