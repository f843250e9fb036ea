package com.pelrofen.notes.fragment;

import com.hciilab.digitalink.core.PenType;

/**
 * A pen width range changed: the pen and eraser widths are worked out again.
 */
class PenRangeListener implements PenType.OnPenRangeChangeListener {
    private final EditNoteFragment fragment;

    PenRangeListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPenRangeChanged(int penType) {
        fragment.updatePenWidth();
        fragment.updateEraserWidth();
    }
}
