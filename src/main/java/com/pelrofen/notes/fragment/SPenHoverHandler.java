package com.pelrofen.notes.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.notes.R;
import com.samsung.spen.lib.input.SPenHoverListener;

/**
 * The pen's side button, pressed while the pen hovers over the toolbar, switches between the pen
 * and the eraser.
 */
class SPenHoverHandler implements SPenHoverListener {
    private final EditNoteFragment fragment;

    SPenHoverHandler(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHoverButtonUp(View view, MotionEvent event) {
        boolean erasing = fragment.toolGroup.getCurrentToolId() == 3;
        fragment.onToolbarClicked(erasing ? R.id.imageView_pencil : R.id.imageView_erase, null, null);
    }
}
