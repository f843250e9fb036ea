/*
 * The bitmap work stays on the load thread, and the page is added and switched to only in the
 * posted runnable. For a scanner note, its inks are loaded into the new page before the switch. A
 * failed rotation or ink load is only logged, and the page is still shown.
 */
package com.pelrofen.notes.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.pelrofen.scanner.InkJsonStorage;
import com.pelrofen.util.CommonUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The first page of a new note: on the load thread the scanner's bitmap is turned upright once;
 * then the page is added and shown (with the scanner's inks) on the UI thread.
 */
class PageTask implements Runnable {
    private final EditNoteFragment fragment;

    PageTask(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The rotated flag stops a second run from turning the file it already rewrote; a rotation
        // that is a multiple of 360 needs no work.
        if (fragment.fromScanner && !fragment.scannerBmpRotated && fragment.bitmapRotation % 360 != 0) {
            rotateBitmap();
        }
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.addEmptyPage();
                if (fragment.fromScanner) {
                    try {
                        InkJsonStorage.loadInks(fragment.page, fragment.filePath, fragment.scale);
                    } catch (Exception e) {
                        CommonUtil.logError("EditNoteFragment", "scanner inks: " + e);
                    }
                }
                fragment.switchPage(fragment.note.getPageCount() - 1);
            }
        });
    }

    private void rotateBitmap() {
        Bitmap bitmap = BitmapFactory.decodeFile(fragment.bitmapPath);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(fragment.bitmapRotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The rotated bitmap overwrites the source file as lossless PNG. The flag is set only
        // after that write succeeds, so a failed write leaves the file to be rotated again by a
        // later run.
        try (FileOutputStream out = new FileOutputStream(fragment.bitmapPath)) {
            rotated.compress(Bitmap.CompressFormat.PNG, 100, out);
            fragment.scannerBmpRotated = true;
        } catch (IOException e) {
            CommonUtil.logError("EditNoteFragment", "rotate scanner bitmap: " + e);
        }
    }
}
