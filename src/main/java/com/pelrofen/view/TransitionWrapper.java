package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Wraps a list or grid (its one child, contentView). When enabled, a long-pressed item can be
 * dragged; near an edge the content scrolls through the ReorderHelper, and on release the helper
 * is told onTransit(from, to) while images of the items slide to their new places.
 */
public class TransitionWrapper extends FrameLayout implements DragCallback {
    /** Modes: a horizontal list scrolls left and right, a grid up and down. */
    public static final int MODE_LIST = 4096;

    ViewGroup contentView;
    ReorderHelper reorderHelper;
    final TransitionHandler handler = new TransitionHandler(this);
    long duration = 300;
    boolean transitionRunning = false;
    boolean dragging = false;
    boolean autoScrolling = false;
    int scrollDelay = 0;
    int firstVisiblePosition;
    int fromPosition = -1;
    int dragPosition = -1;
    int toPosition = -1;
    int transitPosition = -1;
    View dragView;
    private int transitionMode = MODE_LIST;
    private TransitionDragHelper dragHelper;
    private MotionEvent downEvent;
    private final ArrayList<TransitionSnapshot> snapshots = new ArrayList<TransitionSnapshot>();

    public TransitionWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.contentView = (ViewGroup) getChildAt(0);
        this.dragHelper = new TransitionDragHelper(this, this.contentView);
        this.dragHelper.setCallback(this);
        this.dragHelper.setDragOnParent(true);
    }

    public void setTransitionMode(int mode) {
        this.transitionMode = mode;
    }

    public void setTransitionListener(ReorderHelper helper) {
        this.reorderHelper = helper;
    }

    public void setTransitionEnabled(boolean enabled) {
        this.dragHelper.setEnabled(enabled);
    }

    /** Keeps the down point, in the content's coordinates, to find the item a long press starts on. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.downEvent != null) {
                this.downEvent.recycle();
            }
            this.downEvent = MotionEvent.obtain(event);
            this.downEvent.offsetLocation(-this.contentView.getLeft(), -this.contentView.getTop());
        }
        return false;
    }

    /** The drag image: the item drawn 1.16 times its size, or null while it has no size. */
    Bitmap createItemBitmap(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) (1.16f * view.getWidth()), (int) (1.16f * view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1.16f, 1.16f);
        view.draw(canvas);
        return bitmap;
    }

    /** DragSortHelper's events on the content: started, location, drop. */
    public boolean onDrag(View view, int action, MotionEvent event) {
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                this.dragging = true;
                this.firstVisiblePosition = this.reorderHelper.getFirstVisiblePosition();
                this.fromPosition = this.reorderHelper.pointToPosition(this.downEvent);
                this.dragPosition = this.fromPosition;
                this.toPosition = this.fromPosition;
                this.dragView = this.contentView.getChildAt(this.dragPosition - this.firstVisiblePosition);
                this.reorderHelper.onLongPress();
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                updateTarget(event);
                autoScroll(event);
                break;
            case DragEvent.ACTION_DROP:
                this.dragging = false;
                this.autoScrolling = false;
                updateTarget(event);
                transit(event);
                break;
            default:
                break;
        }
        return true;
    }

    private void updateTarget(MotionEvent event) {
        int position = this.reorderHelper.pointToPosition(event);
        if (position != -1) {
            this.toPosition = position;
        }
    }

    /** Scrolls while the finger is in the outer sixth of the content, toward that edge. */
    private void autoScroll(MotionEvent event) {
        int direction = 0;
        if (this.transitionMode == MODE_LIST) {
            int edge = this.contentView.getWidth() / 6;
            direction = event.getX() < edge ? -2 : event.getX() > this.contentView.getWidth() - edge ? -4 : 0;
        } else {
            int edge = this.contentView.getHeight() / 6;
            direction = event.getY() < edge ? -3 : event.getY() > this.contentView.getHeight() - edge ? -5 : 0;
        }
        if (direction == 0) {
            this.autoScrolling = false;
        } else if (!this.autoScrolling) {
            this.autoScrolling = true;
            // A delay of 0 means no step is pending; otherwise the running steps go on.
            if (this.scrollDelay == 0) {
                this.scrollDelay = 100;
                this.handler.sendMessage(this.handler.obtainMessage(2, Integer.valueOf(direction)));
            }
        }
    }

    /**
     * Moves the dragged item from fromPosition to toPosition: each visible item gets an image that
     * slides from its slot (the dropped item from the finger) to the slot it takes after the move.
     */
    private void transit(MotionEvent event) {
        resetTransition();
        this.firstVisiblePosition = this.reorderHelper.getFirstVisiblePosition();
        TransitionSnapshot dropped = null;
        for (int i = 0; i < this.contentView.getChildCount(); i++) {
            View child = this.contentView.getChildAt(i);
            int position = this.firstVisiblePosition + i;
            // After the move, e.g. from 0 to 2: 1 and 2 go one slot back, 0 goes to 2.
            int target = position > this.fromPosition ? position - 1 : position;
            target = position == this.fromPosition ? this.toPosition : target >= this.toPosition ? target + 1 : target;
            View end = this.contentView.getChildAt(target - this.firstVisiblePosition);
            int startX = position == this.fromPosition ? (int) event.getX() - this.dragHelper.offsetX : child.getLeft();
            int startY = position == this.fromPosition ? (int) event.getY() - this.dragHelper.offsetY : child.getTop();
            child.setDrawingCacheEnabled(true);
            TransitionSnapshot snapshot = new TransitionSnapshot(this, child, this.contentView.getLeft() + startX, this.contentView.getTop() + startY,
                    this.contentView.getLeft() + (end == null ? startX : end.getLeft()), this.contentView.getTop() + (end == null ? startY : end.getTop()));
            child.setDrawingCacheEnabled(false);
            if (position == this.fromPosition) {
                dropped = snapshot;
            } else {
                this.snapshots.add(snapshot);
            }
        }
        // The dropped item slides over the others.
        if (dropped != null) {
            this.snapshots.add(dropped);
        }
        this.transitPosition = this.toPosition;
        this.transitionRunning = true;
        this.reorderHelper.onTransit(this.fromPosition, this.toPosition);
        new TransitionCountDown(this, this.duration, 20).start();
    }

    void updateTransition(float fraction) {
        for (TransitionSnapshot snapshot : this.snapshots) {
            snapshot.currentX = snapshot.startX + (int) ((snapshot.endX - snapshot.startX) * fraction);
            snapshot.currentY = snapshot.startY + (int) ((snapshot.endY - snapshot.startY) * fraction);
        }
        invalidate();
    }

    void resetTransition() {
        for (TransitionSnapshot snapshot : this.snapshots) {
            snapshot.bitmap.recycle();
        }
        this.snapshots.clear();
    }

    void setDragViewVisibility(int visibility) {
        if (this.dragView != null) {
            this.dragView.setVisibility(visibility);
        }
    }

    /** While items slide, their images are drawn instead of the content. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.snapshots.isEmpty()) {
            super.dispatchDraw(canvas);
            return;
        }
        for (TransitionSnapshot snapshot : this.snapshots) {
            snapshot.draw(canvas);
        }
    }
}
