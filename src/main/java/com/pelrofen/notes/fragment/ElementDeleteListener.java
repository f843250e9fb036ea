/*
 * Counts uses of the selection's delete button: each removal the select view reports logs one
 * tracker event and records action 3340. The element itself is not touched here, because the
 * select view has already removed it.
 */
package com.pelrofen.notes.fragment;

import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.view.ElementSelectView;
import com.pelrofen.note.stats.ActionStats;
import com.pelrofen.note.stats.EventTracker;

/**
 * The selection's delete button removed an element: the usage is counted.
 */
class ElementDeleteListener implements ElementSelectView.OnDeleteListener {
    private final EditNoteFragment fragment;

    ElementDeleteListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDelete(GraphicsElement element) {
        EventTracker.trackEvent(fragment.activity, "EditNoteFragment", "Button Action",
                "EditNoteFragment Btn Delete Element", 0L);
        ActionStats.record(3340);
    }
}
