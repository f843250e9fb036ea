/*
 * Writes the page's strokes into the ink file at the editor's file path, using the editor's scale
 * and bitmap size, then messages the UI handler.
 */
package com.pelrofen.notes.fragment;

import com.pelrofen.scanner.InkJsonStorage;
import com.pelrofen.util.CommonUtil;

/**
 * Writes the annotation's strokes to the scanner's ink file, then returns to the scanner.
 */
class SaveToScannerTask implements Runnable {
    private final EditNoteFragment fragment;

    SaveToScannerTask(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            InkJsonStorage.saveInks(fragment.page, fragment.filePath, fragment.scale, fragment.bitmapWidth,
                    fragment.bitmapHeight);
        } catch (Exception e) {
            CommonUtil.logError("EditNoteFragment", "save inks: " + e);
        }
        // This is sent even when the write failed, so the UI still moves on.
        fragment.uiHandler.sendEmptyMessage(1002);
    }
}
