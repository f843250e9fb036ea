package com.pelrofen.notes.fragment;

import java.util.Observable;
import java.util.Observer;

/**
 * Watches the current page: once it changes, its cached thumbnail is stale.
 */
class PageObserver implements Observer {
    private final EditNoteFragment fragment;

    PageObserver(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (fragment.page != null) {
            fragment.markPageBitmapsDirty(fragment.page);
        }
    }
}
