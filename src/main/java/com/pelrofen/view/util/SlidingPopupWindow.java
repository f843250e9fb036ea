package com.pelrofen.view.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup that slides in at the bottom of the window, as wide as the window (the paper popup).
 */
public class SlidingPopupWindow extends PopupWindow {

    public SlidingPopupWindow(View content) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setAnimationStyle(android.R.style.Animation_InputMethod);
        setOutsideTouchable(true);
    }

    /** Slides in at the bottom of the window that holds the view. */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
