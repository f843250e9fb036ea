/*
 * Runs on the load thread. It measures the image without decoding its pixels and sizes a picture
 * element from that. It then hands the result to the UI thread, which hides the progress and
 * either adds the element to the canvas or shows a toast when the file gave no usable size.
 */
package com.pelrofen.notes.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.Toast;

import com.pelrofen.note.engine.graphics.PictureElement;
import com.pelrofen.notes.R;

/**
 * Puts a picture on the current page: in the given bound, or centred at most half the page's
 * size, turned by the rotation; it is added as an undoable step and selected.
 */
class InsertImageTask implements Runnable {
    private final EditNoteFragment fragment;
    private final String path;
    private final Rect bound;
    private final float rotation;

    InsertImageTask(EditNoteFragment fragment, String path, Rect bound, float rotation) {
        this.fragment = fragment;
        this.path = path;
        this.bound = bound;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so outWidth and outHeight are set but no bitmap is allocated; a
        // missing or unreadable file leaves them non-positive, which the check below catches.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float width = options.outWidth;
        float height = options.outHeight;
        // A quarter turn (90 or 270) swaps the sides, so the box on the page matches the turned
        // picture.
        if (rotation % 180 != 0) {
            width = options.outHeight;
            height = options.outWidth;
        }
        final PictureElement picture;
        if (width <= 0 || height <= 0) {
            picture = null;
        } else if (bound != null) {
            picture = new PictureElement(path, new RectF(bound), rotation);
        } else {
            Rect page = fragment.page.getBounds();
            // The scale fits both sides into half the page and never enlarges: a 2000x1000 image
            // on a 1000x1400 page gives min(1, min(500/2000, 700/1000)) = 0.25, so a 500x250 box
            // centred on the page.
            float scale = Math.min(1f, Math.min(page.width() / 2f / width, page.height() / 2f / height));
            float left = page.centerX() - width * scale / 2;
            float top = page.centerY() - height * scale / 2;
            picture = new PictureElement(path, new RectF(left, top, left + width * scale, top + height * scale),
                    rotation);
        }
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.hideProgress();
                if (picture == null) {
                    Toast.makeText(fragment.activity.getApplicationContext(), R.string.a_msg_picture_not_exist,
                            Toast.LENGTH_LONG).show();
                } else {
                    fragment.drawView.addElement(picture);
                }
            }
        });
    }
}
