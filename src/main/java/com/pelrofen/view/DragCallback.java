package com.pelrofen.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Action codes as DragSortHelper sends them, the DragEvent actions: started, entered, location,
 * exited, drop, ended. The return value is ignored there.
 */
public interface DragCallback {
    boolean onDrag(View view, int action, MotionEvent motionEvent);
}
