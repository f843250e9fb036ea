package com.pelrofen.notes.fragment;

/**
 * Preloads the pages one step further from the current page than the last preload.
 */
class PreloadTask implements Runnable {
    private final EditNoteFragment fragment;
    private final int pageNum;

    PreloadTask(EditNoteFragment fragment, int pageNum) {
        this.fragment = fragment;
        this.pageNum = pageNum;
    }

    @Override
    public void run() {
        fragment.preloadPages(pageNum + 1);
    }
}
