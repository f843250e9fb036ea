package com.pelrofen.notes.fragment;

import android.view.ViewGroup;

import com.pelrofen.note.engine.view.DrawViewGroup;

/**
 * Hands the actions of the canvas and of the tablet toolbar to the editor's toolbar handling.
 */
class ToolbarActionListener implements DrawViewGroup.OnToolbarActionListener {
    private final EditNoteFragment fragment;

    ToolbarActionListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onToolbarAction(int code, Object data, ViewGroup popup) {
        fragment.onToolbarClicked(code, data, popup);
    }
}
