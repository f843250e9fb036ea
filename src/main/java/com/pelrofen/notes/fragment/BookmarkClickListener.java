package com.pelrofen.notes.fragment;

import android.view.View;

/**
 * The bookmark at the page's corner marks or unmarks the current page.
 */
class BookmarkClickListener implements View.OnClickListener {
    private final EditNoteFragment fragment;

    BookmarkClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.page != null) {
            fragment.page.setBookmarked(!fragment.page.isBookmarked());
            fragment.updateBookmarkPosition();
        }
    }
}
