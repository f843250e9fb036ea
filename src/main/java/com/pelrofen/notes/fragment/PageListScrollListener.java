package com.pelrofen.notes.fragment;

import com.pelrofen.view.HorizontalListView;

/**
 * While the page manager's list scrolls, the thumbnails of the pages just beyond the visible
 * ones are read into the cache, ready before they come into view.
 */
class PageListScrollListener implements HorizontalListView.OnScrollListener {
    private final EditNoteFragment fragment;

    PageListScrollListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(HorizontalListView view, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
        int end = Math.min(totalItemCount, firstVisiblePosition + 2 * visibleItemCount);
        for (int position = firstVisiblePosition + visibleItemCount; position < end; position++) {
            fragment.pageAdapter.getThumbnail(fragment.pageAdapter.getItem(position));
        }
    }
}
