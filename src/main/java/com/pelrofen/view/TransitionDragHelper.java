/*
 * A DragSortHelper whose floating image comes from the TransitionWrapper's createItemBitmap. When
 * that returns null, it falls back to the enlarged drawing-cache copy.
 */
package com.pelrofen.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

class TransitionDragHelper extends DragSortHelper {
    final TransitionWrapper transitionWrapper;

    TransitionDragHelper(TransitionWrapper wrapper, ViewGroup viewGroup) {
        super(viewGroup);
        this.transitionWrapper = wrapper;
    }

    @Override
    protected Bitmap createDragBitmap(View view) {
        Bitmap bitmap = this.transitionWrapper.createItemBitmap(view);
        if (bitmap == null) {
            return super.createDragBitmap(view);
        }
        return bitmap;
    }
}
