package com.pelrofen.notes.fragment;

import com.pelrofen.notes.R;
import com.samsung.spen.lib.input.SPenDetachmentListener;

/**
 * Taking the pen out of the device selects the pen tool.
 */
class SPenDetachListener implements SPenDetachmentListener {
    private final EditNoteFragment fragment;

    SPenDetachListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSPenDetached(boolean detached) {
        if (detached) {
            fragment.onToolbarClicked(R.id.imageView_pencil, null, null);
        }
    }
}
