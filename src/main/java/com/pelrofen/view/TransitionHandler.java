package com.pelrofen.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Auto-scroll of a TransitionWrapper: message 2 (obj: the ReorderHelper scroll code) scrolls one
 * step and, scrollDelay ms later, runs a PositionRunnable that asks for the next step.
 */
class TransitionHandler extends Handler {
    final TransitionWrapper wrapper;

    TransitionHandler(TransitionWrapper transitionWrapper) {
        super(Looper.getMainLooper());
        this.wrapper = transitionWrapper;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            int direction = (Integer) msg.obj;
            // A list that cannot scroll ends the auto-scroll.
            if (!this.wrapper.reorderHelper.scroll(direction, this.wrapper.scrollDelay)) {
                this.wrapper.autoScrolling = false;
            }
            postDelayed(new PositionRunnable(this, direction), this.wrapper.scrollDelay);
        }
    }
}
