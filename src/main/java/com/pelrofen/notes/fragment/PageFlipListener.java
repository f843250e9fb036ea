package com.pelrofen.notes.fragment;

import com.pelrofen.note.engine.view.DrawViewGroup;
import com.pelrofen.notes.R;

/**
 * A page flip on the canvas works as the bottom bar's previous and next buttons.
 */
class PageFlipListener implements DrawViewGroup.OnPageFlipListener {
    private final EditNoteFragment fragment;

    PageFlipListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFlip(boolean next) {
        if (fragment.getView() != null) {
            fragment.onBottombarClicked(fragment.getView().findViewById(next ? R.id.next_page : R.id.pre_page));
        }
    }
}
