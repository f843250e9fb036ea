/*
 * Operations a drag-reorder component uses on a list: first visible position, hit-testing,
 * long-press notice, moves and scrolling.
 */
package com.pelrofen.view;

import android.view.MotionEvent;

public interface ReorderHelper {
    int getFirstVisiblePosition();

    int pointToPosition(MotionEvent motionEvent);

    void onLongPress();

    void onTransit(int oldPos, int newPos);

    boolean scroll(int direction, int duration);
}
