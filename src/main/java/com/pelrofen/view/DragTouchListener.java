/*
 * Feeds touches to a DragSortHelper. Before a drag, a down event stores the parent's screen origin
 * and the local touch point in the helper's shared fields. Every event then passes through
 * unconsumed, so long clicks can still fire and start the drag.
 */
package com.pelrofen.view;

import android.view.MotionEvent;
import android.view.View;

class DragTouchListener implements View.OnTouchListener {
    final DragSortHelper helper;

    DragTouchListener(DragSortHelper dragSortHelper) {
        this.helper = dragSortHelper;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While dragging, every event is consumed. Up or cancel ends the drag; move
        // places the image's top-left at the finger minus its offset in the image.
        if (this.helper.dragging) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.helper.stopDrag(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // e.g. raw x 300 with a grab offset of 58 and dragOffset 0 puts the window at
                    // x 242.
                    this.helper.dragX = ((int) (motionEvent.getRawX() - this.helper.offsetX)) + this.helper.dragOffset;
                    this.helper.dragY = ((int) (motionEvent.getRawY() - this.helper.offsetY)) + this.helper.dragOffset;
                    this.helper.moveDrag(motionEvent);
                    break;
            }
            return true;
        }
        // Events other than down are left unconsumed, so normal clicks and scrolling still happen.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        } else {
            this.helper.offsetX = (int) (motionEvent.getRawX() - motionEvent.getX());
            this.helper.offsetY = (int) (motionEvent.getRawY() - motionEvent.getY());
            this.helper.dragX = (int) motionEvent.getX();
            this.helper.dragY = (int) motionEvent.getY();
            return false;
        }
    }
}
