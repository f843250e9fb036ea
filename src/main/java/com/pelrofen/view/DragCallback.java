package com.pelrofen.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Action codes as DragSortHelper sends them: 1 start, 5 enter, 2 move, 6 exit, 3 drop, 4 end. The
 * return value is ignored there.
 */
public interface DragCallback {
    boolean onDrag(View view, int action, MotionEvent motionEvent);
}
