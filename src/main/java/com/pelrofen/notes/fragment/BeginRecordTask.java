package com.pelrofen.notes.fragment;

/**
 * Starts recording on the page once it shows (the widget's record memo).
 */
class BeginRecordTask implements Runnable {
    private final EditNoteFragment fragment;

    BeginRecordTask(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.beginRecord();
    }
}
