/*
 * Posted 200 ms after a TransitionCountDown finishes. It requests a new layout of the content
 * view, resets the transition and clears transitionRunning. Only when no drag is in progress does
 * it also set all four position fields to -1, drop the drag view and redraw.
 */
package com.pelrofen.view;

class TransitionEndTask implements Runnable {
    final TransitionCountDown timer;

    TransitionEndTask(TransitionCountDown transitionCountDown) {
        this.timer = transitionCountDown;
    }

    public void run() {
        this.timer.transition.contentView.requestLayout();
        this.timer.transition.resetTransition();
        this.timer.transition.transitionRunning = false;
        if (!this.timer.transition.dragging) {
            this.timer.transition.transitPosition = -1;
            this.timer.transition.dragPosition = -1;
            this.timer.transition.toPosition = -1;
            this.timer.transition.fromPosition = -1;
            this.timer.transition.dragView = null;
            this.timer.transition.invalidate();
        }
    }
}
