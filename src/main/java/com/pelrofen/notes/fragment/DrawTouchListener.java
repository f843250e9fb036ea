package com.pelrofen.notes.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the canvas closes the toolbar's popups and the page manager first; until the first
 * page shows, the canvas takes no touch.
 */
class DrawTouchListener implements View.OnTouchListener {
    private final EditNoteFragment fragment;

    DrawTouchListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (fragment.popupManager != null) {
                fragment.popupManager.dismissAll();
            }
            if (fragment.pageWindow != null && fragment.pageWindow.isShowing()) {
                fragment.pageWindow.dismiss();
            }
        }
        return !fragment.pageLoaded;
    }
}
