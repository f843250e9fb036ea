package com.pelrofen.notes.fragment;

import android.view.View;

/**
 * The paper button of the tablet toolbar: opens the paper popup as the toolbar's paper button
 * does.
 */
class BackgroundClickListener implements View.OnClickListener {
    private final EditNoteFragment fragment;

    BackgroundClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onToolbarClicked(v.getId(), v, null);
        fragment.popupManager.showPopup(6);
    }
}
