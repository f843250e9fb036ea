/*
 * Holds a bitmap copy of a view's drawing cache along with the view's measured size and the start
 * and end points of its move. The copy is drawn at currentX and currentY, which begin at the start
 * point and are moved by the TransitionWrapper.
 */
package com.pelrofen.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

class TransitionSnapshot {
    Bitmap bitmap;
    int startX;
    int startY;
    int endX;
    int endY;
    int currentX;
    int currentY;
    int width;
    int height;
    final TransitionWrapper wrapper;

    public TransitionSnapshot(TransitionWrapper transitionWrapper, View view, int startX, int startY, int endX, int endY) {
        this.wrapper = transitionWrapper;
        view.invalidate();
        this.bitmap = Bitmap.createBitmap(view.getDrawingCache());
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.currentX = this.startX;
        this.currentY = this.startY;
        this.width = view.getMeasuredWidth();
        this.height = view.getMeasuredHeight();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, this.currentX, this.currentY, null);
    }
}
