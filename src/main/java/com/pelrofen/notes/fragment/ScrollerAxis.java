package com.pelrofen.notes.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * A page picked in the page manager becomes the current page, and the manager closes; while the
 * pages are being rearranged a tap picks nothing.
 */
class ScrollerAxis implements AdapterView.OnItemClickListener {
    private final EditNoteFragment fragment;

    ScrollerAxis(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.pageAdapter.isEditing()) {
            return;
        }
        int index = fragment.note.getPages().indexOf(fragment.pageAdapter.getItem(position));
        fragment.pageWindow.dismiss();
        fragment.switchPage(index);
    }
}
