package com.pelrofen.notes.fragment;

import android.os.Handler;
import android.os.Looper;

import com.pelrofen.note.engine.model.Page;

import java.io.File;

/**
 * Reads the current page's elements on the load thread, then shows it on the UI thread and
 * applies what waits for a page (a shared text or picture, a recording to start); the neighbours
 * are preloaded after it.
 */
class LoadPageTask implements Runnable {
    private final EditNoteFragment fragment;

    LoadPageTask(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final Page page = fragment.page;
        final Handler loadThread = new Handler(Looper.myLooper());
        fragment.note.getPageLoader().load(page);
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.uiHandler.removeMessages(1013);
                fragment.hideProgress();
                fragment.dismissDialog(EditHandler.DIALOG_PROGRESS);
                fragment.drawView.setPage(page);
                page.getObservable().addObserver(fragment.pageObserver);
                int index = fragment.note.getCurrentIndex();
                fragment.showPageAt(index);
                fragment.updateBookmarkPosition();
                fragment.busy = false;
                fragment.pageLoaded = true;
                if (fragment.pageSelectListener != null) {
                    fragment.pageSelectListener.onPageSelected(index, page);
                }
                applyPending(loadThread);
            }
        });
        fragment.preloadPages(1);
    }

    private void applyPending(Handler loadThread) {
        if (fragment.sharedText != null) {
            String text = fragment.sharedText;
            fragment.sharedText = null;
            fragment.addTextElement(text, null);
        }
        // a camera picture still being taken (no file, or the empty one made for it) waits for
        // the camera's result
        if (fragment.pendingImagePath != null && new File(fragment.pendingImagePath).length() > 0) {
            loadThread.post(new InsertImageTask(fragment, fragment.pendingImagePath, null, fragment.rotation));
            fragment.pendingImagePath = null;
        }
        if (fragment.pendingRunnable != null) {
            Runnable pending = fragment.pendingRunnable;
            fragment.pendingRunnable = null;
            pending.run();
        }
    }
}
