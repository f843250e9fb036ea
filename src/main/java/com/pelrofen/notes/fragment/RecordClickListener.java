package com.pelrofen.notes.fragment;

import com.pelrofen.note.engine.model.Page;
import com.pelrofen.notes.R;
import com.pelrofen.notes.adapter.NotePageAdapter;

/**
 * The record icon of a page in the page manager: that page becomes current and its voice shows
 * in the voice popup.
 */
class RecordClickListener implements NotePageAdapter.OnRecordClickListener {
    private final EditNoteFragment fragment;

    RecordClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRecordClick(int position, Page page) {
        fragment.pageWindow.dismiss();
        fragment.switchPage(fragment.note.getPages().indexOf(page));
        fragment.toolbarContainer.findViewById(R.id.imageView_voice).performClick();
    }
}
