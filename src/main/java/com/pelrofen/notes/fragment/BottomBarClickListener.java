package com.pelrofen.notes.fragment;

import android.view.View;

/**
 * The bottom bar's and the page manager's buttons.
 */
class BottomBarClickListener implements View.OnClickListener {
    private final EditNoteFragment fragment;

    BottomBarClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onBottombarClicked(v);
    }
}
