/*
 * Drives a TransitionWrapper animation from a CountDownTimer. Each tick passes the elapsed
 * fraction of the wrapper's duration to updateTransition. At finish it snaps the fraction to 1,
 * clears transitPosition and posts a TransitionEndTask to the wrapper's handler 200 ms later.
 */
package com.pelrofen.view;

import android.os.CountDownTimer;

class TransitionCountDown extends CountDownTimer {
    final TransitionWrapper transition;

    TransitionCountDown(TransitionWrapper transitionWrapper, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.transition = transitionWrapper;
    }

    public void onFinish() {
        this.transition.updateTransition(1.0f);
        this.transition.transitPosition = -1;
        this.transition.handler.postDelayed(new TransitionEndTask(this), 200);
    }

    public void onTick(long millisUntilFinished) {
        // e.g. 300 ms left of a 1000 ms duration gives 0.7; ticks that give no positive fraction
        // are skipped.
        float fraction = 1.0f - (float) millisUntilFinished / this.transition.duration;
        if (fraction > 0.0f) {
            this.transition.updateTransition(fraction);
        }
    }
}
