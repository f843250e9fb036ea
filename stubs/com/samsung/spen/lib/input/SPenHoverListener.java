/*
 * Stand-in for the pen device's event library (see SPenEventLibrary): told when the pen hovers
 * over a view, and when its side button is pressed while it hovers.
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;
import android.view.View;

public interface SPenHoverListener
{
    boolean onHover(View view, MotionEvent event);

    void onHoverButtonDown(View view, MotionEvent event);

    void onHoverButtonUp(View view, MotionEvent event);
}
