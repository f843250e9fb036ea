/*
 * Two-axis scroller that drives one ScrollerAxis per axis in one of two modes. startScroll sets
 * mode 0, a timed scroll whose progress comes from the supplied interpolator or the viscous-fluid
 * curve; fling sets mode 1, where each axis updates itself. Callers start a motion, then call
 * computeScrollOffset each frame and read positions until it returns false. A static block
 * normalizes the viscous curve so that input 1 maps to 1.
 */
package com.pelrofen.view;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class ViscousFluidScroller
{
    private static float viscousNormalize;
    private static float viscousTension;
    private final Interpolator interpolator;
    private final boolean flywheel;
    private final ScrollerAxis horizontalScroller;
    private final ScrollerAxis verticalScroller;
    /**
     * 0 after startScroll and 1 after fling; it starts at 0.
     */
    private int mode;
    
    public ViscousFluidScroller(final Context context) {
        this(context, null);
    }
    
    public ViscousFluidScroller(final Context context, final Interpolator interpolator) {
        this(context, interpolator, true);
    }
    
    public ViscousFluidScroller(final Context context, final Interpolator interpolator, final boolean flywheel) {
        this.interpolator = interpolator;
        this.flywheel = flywheel;
        this.horizontalScroller = new ScrollerAxis();
        this.verticalScroller = new ScrollerAxis();
        // Static setup on the axis class, repeated for each new scroller.
        ScrollerAxis.initFromContext(context);
    }
    
    public final boolean isFinished() {
        return this.horizontalScroller.finished && this.verticalScroller.finished;
    }
    
    public final void forceFinished(final boolean finished) {
        // Only sets the flags; unlike abortAnimation, it does not call finish on either axis.
        this.verticalScroller.finished = finished;
        this.horizontalScroller.finished = finished;
    }
    
    public final int getCurrX() {
        return this.horizontalScroller.currentPosition;
    }
    
    public boolean computeScrollOffset() {
        boolean running = true;
        // Returns false only when both axes were already finished on entry. The frame on which
        // time runs out still returns true after aborting.
        if (this.isFinished()) {
            running = false;
        }
        else {
            switch (this.mode) {
                case 0: {
                    // Both axes are timed from the horizontal axis's start time and duration,
                    // which startScroll sets to the same values on both.
                    final long elapsed = AnimationUtils.currentAnimationTimeMillis() - this.horizontalScroller.startTime;
                    final int duration = this.horizontalScroller.duration;
                    if (elapsed < duration) {
                        // Example: 125 ms into a 250 ms scroll gives an input of 0.5 for the
                        // curve.
                        final float input = (float)elapsed / duration;
                        float progress;
                        if (this.interpolator == null) {
                            progress = viscousFluid(input);
                        }
                        else {
                            progress = this.interpolator.getInterpolation(input);
                        }
                        this.horizontalScroller.updateScroll(progress);
                        this.verticalScroller.updateScroll(progress);
                        break;
                    }
                    else {
                        this.abortAnimation();
                        break;
                    }
                }
                case 1: {
                    // Each axis advances on its own. When an axis reports no further movement, it
                    // is finished unless continueWhenFinished says otherwise.
                    if (!this.horizontalScroller.finished && !this.horizontalScroller.update()) {
                        if (!this.horizontalScroller.continueWhenFinished()) {
                            this.horizontalScroller.finish();
                        }
                    }
                    if (!this.verticalScroller.finished && !this.verticalScroller.update()) {
                        if (!this.verticalScroller.continueWhenFinished()) {
                            this.verticalScroller.finish();
                        }
                        break;
                    }
                    break;
                }
            }
        }
        return running;
    }
    
    public void startScroll(final int startX, final int startY, final int dx, final int dy) {
        // Default duration of 250 ms.
        this.startScroll(startX, startY, dx, dy, 250);
    }
    
    public void startScroll(final int startX, final int startY, final int dx, final int dy, final int duration) {
        this.mode = 0;
        this.horizontalScroller.startScroll(startX, dx, duration);
        this.verticalScroller.startScroll(startY, dy, duration);
    }
    
    public void fling(final int startX, final int startY, final int velocityX, final int velocityY, final int minX, final int maxX, final int minY, final int maxY) {
        this.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }
    
    public void fling(final int startX, final int startY, int velocityX, int velocityY, final int minX, final int maxX, final int minY, final int maxY, final int overX, final int overY) {
        // Add the running velocity when flinging again in the same direction
        if (this.flywheel && !this.isFinished()) {
            final float currentVelocityX = this.horizontalScroller.currentVelocity;
            final float currentVelocityY = this.verticalScroller.currentVelocity;
            // Velocities are added only when the signs match on both axes. For example, a new vx
            // of 1000 with 500 still running gives 1500, truncated to int. A zero velocity matches
            // only a zero running velocity.
            if (Math.signum(velocityX) == Math.signum(currentVelocityX) && Math.signum(velocityY) == Math.signum(currentVelocityY)) {
                velocityY = (int)(velocityY + currentVelocityY);
                velocityX = (int)(currentVelocityX + velocityX);
            }
        }
        this.mode = 1;
        this.horizontalScroller.fling(startX, velocityX, minX, maxX, overX);
        this.verticalScroller.fling(startY, velocityY, minY, maxY, overY);
    }
    
    public void abortAnimation() {
        this.horizontalScroller.finish();
        this.verticalScroller.finish();
    }
    
    public static float viscousFluid(final float x) {
        // Example: x = 0.1 gives scaled = 0.8, so the first branch returns 0.8 - (1 - e^-0.8),
        // about 0.249, before normalizing.
        final float scaled = x * ViscousFluidScroller.viscousTension;
        float result;
        if (scaled < 1.0f) {
            result = scaled - (1.0f - (float)Math.exp(-scaled));
        }
        else {
            final float start = 0.36787945f;
            final float tail = (1.0f - start) * (1.0f - (float)Math.exp(1.0f - scaled));
            result = start + tail;
        }
        return result * ViscousFluidScroller.viscousNormalize;
    }
    
    static {
        // Order matters: viscousNormalize must be 1 before the call, or its static default of 0
        // would make viscousFluid(1) return 0. The raw value at 1 is about 0.9994, so the
        // normalizer becomes about 1.0006 and the curve ends at exactly 1.
        ViscousFluidScroller.viscousTension = 8.0f;
        ViscousFluidScroller.viscousNormalize = 1.0f;
        ViscousFluidScroller.viscousNormalize = 1.0f / viscousFluid(1.0f);
    }
}
