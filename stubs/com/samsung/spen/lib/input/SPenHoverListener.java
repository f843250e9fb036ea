/*
 * Stand-in for the pen device's event library (see SPenEventLibrary): told when the pen's side
 * button is let go while the pen hovers over a view.
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;
import android.view.View;

public interface SPenHoverListener
{
    void onHoverButtonUp(View view, MotionEvent event);
}
