/*
 * Works through the handler's TransitionWrapper. It reads the first visible position from the
 * reorder helper, if there is one, and shows the drag view when the dragged position is outside
 * the visible children, hiding it when inside. It also cuts scrollDelay by 10 while the delay is
 * above 50. While autoScrolling is set, it sends message 2 with its direction; otherwise it ends
 * the scroll and resets.
 */
package com.pelrofen.view;

import android.view.View;

/* Refreshes the dragged item's visibility and keeps auto-scrolling while it is requested. */
class PositionRunnable implements Runnable {
    final TransitionHandler handler;
    private final int direction;

    PositionRunnable(TransitionHandler transitionHandler, int direction) {
        this.handler = transitionHandler;
        this.direction = direction;
    }

    public void run() {
        if (this.handler.wrapper.reorderHelper != null) {
            this.handler.wrapper.firstVisiblePosition = this.handler.wrapper.reorderHelper.getFirstVisiblePosition();
            if (this.handler.wrapper.dragPosition < this.handler.wrapper.firstVisiblePosition || this.handler.wrapper.dragPosition > (this.handler.wrapper.firstVisiblePosition + this.handler.wrapper.contentView.getChildCount()) - 1) {
                this.handler.wrapper.setDragViewVisibility(View.VISIBLE);
            } else {
                this.handler.wrapper.setDragViewVisibility(View.INVISIBLE);
            }
        }
        if (this.handler.wrapper.scrollDelay > 50) {
            this.handler.wrapper.scrollDelay -= 10;
        }
        if (this.handler.wrapper.dragView == null) {
            // A missing drag view is taken from the child at the dragged position's offset and
            // hidden; e.g. position 12 with first visible 10 is child 2.
            this.handler.wrapper.dragView = this.handler.wrapper.contentView.getChildAt(this.handler.wrapper.dragPosition - this.handler.wrapper.firstVisiblePosition);
            this.handler.wrapper.setDragViewVisibility(View.INVISIBLE);
        }
        if (this.handler.wrapper.autoScrolling) {
            this.handler.sendMessage(this.handler.obtainMessage(2, Integer.valueOf(this.direction)));
            return;
        }
        this.handler.wrapper.scrollDelay = 0;
        this.handler.wrapper.resetTransition();
        this.handler.wrapper.invalidate();
        this.handler.wrapper.setDragViewVisibility(View.VISIBLE);
    }
}
