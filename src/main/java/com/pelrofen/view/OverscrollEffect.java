/*
 * Draws an overscroll glow: a glow drawable and a thin edge drawable stretched down from the top
 * of the canvas, with alpha and vertical scale animated by a small state machine. onPull sets the
 * effect from the pull so far and onRelease starts a fade. draw is called each frame after
 * setSize; it advances the animation and returns true while more frames are needed. State 0 is
 * idle, 1 is pulling, 4 is a pull fading out after 167 ms without input (pulls are ignored while
 * it runs), and 3 is the fade after release.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.pelrofen.notes.R;

public class OverscrollEffect {
    private final Drawable edge;
    private final Drawable glow;
    private final int edgeHeight;
    private int width;
    private final int minWidth;
    private final int maxEffectHeight;
    private final int glowHeight;
    private final int glowWidth;
    private float edgeAlpha;
    private float edgeScaleY;
    private float glowAlpha;
    private float glowScaleY;
    /**
     * Each animated value has a start and a finish; update interpolates between them over duration
     * milliseconds from startTime.
     */
    private float edgeAlphaStart;
    private float edgeAlphaFinish;
    private float edgeScaleYStart;
    private float edgeScaleYFinish;
    private float glowAlphaStart;
    private float glowAlphaFinish;
    private float glowScaleYStart;
    private float glowScaleYFinish;
    private long startTime;
    private float duration;
    /**
     * Sum of pull deltas since the last release.
     */
    private float pullDistance;
    private final Interpolator interpolator;
    private int height;
    private int state = 0;
    private final Rect bounds = new Rect();

    public OverscrollEffect(Context context) {
        Resources resources = context.getResources();
        this.edge = resources.getDrawable(R.drawable.overscroll_edge);
        this.glow = resources.getDrawable(R.drawable.overscroll_glow);
        this.edgeHeight = this.edge.getIntrinsicHeight();
        this.glowHeight = this.glow.getIntrinsicHeight();
        this.glowWidth = this.glow.getIntrinsicWidth();
        // Glow height that the draw formula gives at scale 4, capped at four glow heights and
        // rounded; e.g. a glow 100 high and 200 wide gives min(120, 400) = 120.
        this.maxEffectHeight = (int) (Math.min(this.glowHeight * 4.0f * this.glowHeight / this.glowWidth * 0.6f, this.glowHeight * 4.0f) + 0.5f);
        // 300 density-independent pixels converted to pixels and rounded; e.g. density 2 gives
        // 600.
        this.minWidth = (int) ((resources.getDisplayMetrics().density * 300.0f) + 0.5f);
        this.interpolator = new DecelerateInterpolator();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isFinished() {
        return this.state == 0;
    }

    public void finish() {
        this.state = 0;
    }

    /**
     * Start and finish values are set equal, so update holds them until the 167 ms pull step ends;
     * the result is isFinished(), which is false after any accepted pull.
     */
    public boolean onPull(float deltaDistance) {
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        if (this.state != 4 || (currentTime - this.startTime) >= this.duration) {
            // Glow scale restarts from 1 when a pull follows any other state.
            if (this.state != 1) {
                this.glowScaleY = 1.0f;
            }
            this.state = 1;
            this.startTime = currentTime;
            this.duration = 167.0f;
            this.pullDistance += deltaDistance;
            float f = Math.abs(this.pullDistance);
            // Edge alpha follows the total pull within 0.6..1, and edge scale follows seven times
            // the total within 0.5..1; e.g. a total of 0.1 gives 0.6 and 0.7.
            this.edgeAlpha = this.edgeAlphaStart = Math.max(0.6f, Math.min(f, 1.0f));
            this.edgeScaleY = this.edgeScaleYStart = Math.max(0.5f, Math.min(7.0f * f, 1.0f));
            // Glow alpha grows by 1.1 times the size of each delta, up to 1.
            this.glowAlpha = this.glowAlphaStart = Math.min(1.0f, this.glowAlpha + (Math.abs(deltaDistance) * 1.1f));
            f = Math.abs(deltaDistance);
            // A positive delta while the total is still negative shrinks the glow instead of
            // growing it.
            if (deltaDistance > 0.0f && this.pullDistance < 0.0f) {
                f = -f;
            }
            if (this.pullDistance == 0.0f) {
                this.glowScaleY = 0.0f;
            }
            // Glow scale adds seven times the signed delta and is kept within 0..4; e.g. 1 plus 7
            // * 0.1 gives 1.7.
            this.glowScaleY = this.glowScaleYStart = Math.min(4.0f, Math.max(0.0f, f * 7.0f + this.glowScaleY));
            this.edgeAlphaFinish = this.edgeAlpha;
            this.edgeScaleYFinish = this.edgeScaleY;
            this.glowAlphaFinish = this.glowAlpha;
            this.glowScaleYFinish = this.glowScaleY;
            return isFinished();
        }
        return isFinished();
    }

    /**
     * From a pull or a state-4 fade, the current values fade to zero over 1000 ms in state 3; in
     * other states only the pull distance is reset.
     */
    public boolean onRelease() {
        this.pullDistance = 0.0f;
        if (this.state == 1 || this.state == 4) {
            this.state = 3;
            this.edgeAlphaStart = this.edgeAlpha;
            this.edgeScaleYStart = this.edgeScaleY;
            this.glowAlphaStart = this.glowAlpha;
            this.glowScaleYStart = this.glowScaleY;
            this.edgeAlphaFinish = 0.0f;
            this.edgeScaleYFinish = 0.0f;
            this.glowAlphaFinish = 0.0f;
            this.glowScaleYFinish = 0.0f;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();
            this.duration = 1000.0f;
        }
        return isFinished();
    }

    /**
     * When the width is below minWidth, both drawables are drawn minWidth wide and centred,
     * spilling past the sides; e.g. width 400 with minWidth 600 gives bounds -100..500.
     */
    public boolean draw(Canvas canvas) {
        update();
        this.glow.setAlpha((int) (Math.max(0.0f, Math.min(this.glowAlpha, 1.0f)) * 255.0f));
        // The glow's height follows its aspect ratio times 0.6 and the current scale, capped at
        // four glow heights.
        int glowBottom = (int) Math.min(this.glowHeight * this.glowScaleY * this.glowHeight / this.glowWidth * 0.6f, this.glowHeight * 4.0f);
        if (this.width < this.minWidth) {
            int left = (this.width - this.minWidth) / 2;
            this.glow.setBounds(left, 0, this.width - left, glowBottom);
        } else {
            this.glow.setBounds(0, 0, this.width, glowBottom);
        }
        this.glow.draw(canvas);
        this.edge.setAlpha((int) (Math.max(0.0f, Math.min(this.edgeAlpha, 1.0f)) * 255.0f));
        int edgeBottom = (int) (this.edgeHeight * this.edgeScaleY);
        if (this.width < this.minWidth) {
            int left = (this.width - this.minWidth) / 2;
            this.edge.setBounds(left, 0, this.width - left, edgeBottom);
        } else {
            this.edge.setBounds(0, 0, this.width, edgeBottom);
        }
        this.edge.draw(canvas);
        // A fade whose glow and edge both draw zero high ends early.
        if (this.state == 3 && glowBottom == 0 && edgeBottom == 0) {
            this.state = 0;
        }
        return this.state != 0;
    }

    private void update() {
        // e.g. 500 ms into a 1000 ms fade gives progress 0.5, eased by the decelerating curve to
        // 0.75, so a value fading from 0.8 stands at 0.2.
        float progress = Math.min((AnimationUtils.currentAnimationTimeMillis() - this.startTime) / this.duration, 1.0f);
        float interpolation = this.interpolator.getInterpolation(progress);
        this.edgeAlpha = this.edgeAlphaStart + ((this.edgeAlphaFinish - this.edgeAlphaStart) * interpolation);
        this.edgeScaleY = this.edgeScaleYStart + ((this.edgeScaleYFinish - this.edgeScaleYStart) * interpolation);
        this.glowAlpha = this.glowAlphaStart + ((this.glowAlphaFinish - this.glowAlphaStart) * interpolation);
        this.glowScaleY = this.glowScaleYStart + ((this.glowScaleYFinish - this.glowScaleYStart) * interpolation);
        if (progress >= 0.999f) {
            float factor;
            switch (this.state) {
                case 1:
                    // No new pull for 167 ms: the current values start fading to zero over 1000
                    // ms.
                    this.state = 4;
                    this.startTime = AnimationUtils.currentAnimationTimeMillis();
                    this.duration = 1000.0f;
                    this.edgeAlphaStart = this.edgeAlpha;
                    this.edgeScaleYStart = this.edgeScaleY;
                    this.glowAlphaStart = this.glowAlpha;
                    this.glowScaleYStart = this.glowScaleY;
                    this.edgeAlphaFinish = 0.0f;
                    this.edgeScaleYFinish = 0.0f;
                    this.glowAlphaFinish = 0.0f;
                    this.glowScaleYFinish = 0.0f;
                    return;
                case 2:
                    this.state = 3;
                    this.startTime = AnimationUtils.currentAnimationTimeMillis();
                    this.duration = 1000.0f;
                    this.edgeAlphaStart = this.edgeAlpha;
                    this.edgeScaleYStart = this.edgeScaleY;
                    this.glowAlphaStart = this.glowAlpha;
                    this.glowScaleYStart = this.glowScaleY;
                    this.edgeAlphaFinish = 0.0f;
                    this.edgeScaleYFinish = 0.0f;
                    this.glowAlphaFinish = 0.0f;
                    this.glowScaleYFinish = 0.0f;
                    return;
                case 3:
                    this.state = 0;
                    return;
                // A finished state-4 fade goes to state 3, which the next update turns to idle
                // because progress is still 1.
                case 4:
                    if (this.glowScaleYFinish == 0.0f) {
                        factor = Float.MAX_VALUE;
                    } else {
                        factor = 1.0f / (this.glowScaleYFinish * this.glowScaleYFinish);
                    }
                    this.edgeScaleY = (factor * (interpolation * (this.edgeScaleYFinish - this.edgeScaleYStart))) + this.edgeScaleYStart;
                    this.state = 3;
                    return;
                default:
                    return;
            }
        }
    }
}
