package com.pelrofen.notes.fragment;

import android.view.View;

import com.pelrofen.notes.R;

/**
 * The OK button of the tablet toolbar, the same as the action bar's OK.
 */
class OkClickListener implements View.OnClickListener {
    private final EditNoteFragment fragment;

    OkClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.handleMenuAction(R.id.action_ok);
    }
}
