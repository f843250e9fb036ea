/*
 * Lays out adapter items side by side, every one as wide as item 0 measures, shifted left by a
 * scroll offset. Gestures and the scrolling methods only change nextX, set a pending position or
 * start the Scroller, then request a layout. onLayout turns that into currentX within 0..maxX,
 * moves the children that left the visible range into a pool, binds the missing positions from the
 * adapter with pooled views, places every child and, while the Scroller runs, posts another layout
 * for the next step.
 */
package com.pelrofen.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * A list of items of one width laid out left to right. It scrolls by drag and fling, reports
 * taps as item clicks, long presses as item long clicks, and recycles the views that leave the screen.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /** Told the visible items after each layout. */
    public interface OnScrollListener {
        /**
         * Called at the end of every layout that has an adapter, even when the offset did not
         * change.
         */
        void onScroll(HorizontalListView view, int firstVisiblePosition, int visibleItemCount, int totalItemCount);
    }

    /**
     * When true, the next layout recycles every child so each visible item is bound again, then
     * clears it.
     */
    boolean dataChanged = false;
    private ListAdapter adapter;
    private final DataSetObserver observer = new HorizontalListObserver(this);
    /**
     * Views taken off the screen, handed back to the adapter as convertView; emptied by reset
     * together with the children.
     */
    private final ArrayDeque<View> recycled = new ArrayDeque<View>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private OnScrollListener scrollListener;
    /**
     * Adapter position of child 0.
     */
    private int firstPosition;
    /**
     * Width used for every item, measured from item 0; 0 means not measured yet.
     */
    private int itemWidth;
    private int currentX;
    /**
     * Offset asked for by drags, scrolling calls or the Scroller; the next layout clamps it and
     * copies it to currentX.
     */
    private int nextX;
    /**
     * Largest offset, where the last item's right edge meets the view's right edge; 0 when all
     * items fit.
     */
    private int maxX;
    /**
     * Position to bring to the left edge at the next layout, or -1 for none.
     */
    private int pendingPosition = -1;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context);
        this.gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Reset below clears the children and the pool, so views bound by the old adapter are not
        // offered to the new one.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(this.observer);
        }
        reset();
        requestLayout();
    }

    public ListAdapter getListAdapter() {
        return getAdapter();
    }

    public void setListAdapter(ListAdapter adapter) {
        setAdapter(adapter);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /** There is no selected item; see setSelection. */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls the item to the left edge, as far as the list can scroll. */
    @Override
    public void setSelection(int position) {
        scrollToPosition(position);
    }

    public void scrollToPosition(int position) {
        // Only recorded here: the offset needs itemWidth, which onLayout may still have to
        // measure. Stopping the Scroller keeps a running fling from overriding the jump.
        this.pendingPosition = position;
        this.scroller.forceFinished(true);
        requestLayout();
    }

    public void smoothScrollBy(int distance, int duration) {
        // Starts from nextX; each layout reads the Scroller's current x and posts the next layout
        // until it finishes.
        this.scroller.startScroll(this.nextX, 0, distance, 0, duration);
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return this.firstPosition;
    }

    /** Drops every child and goes back to the start. */
    void reset() {
        removeAllViewsInLayout();
        this.recycled.clear();
        this.firstPosition = 0;
        // Zero makes the next layout measure item 0 again.
        this.itemWidth = 0;
        this.currentX = 0;
        this.nextX = 0;
        this.maxX = 0;
        this.scroller.forceFinished(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.adapter == null) {
            return;
        }
        if (this.dataChanged) {
            // Every item is bound again.
            while (getChildCount() > 0) {
                recycle(0);
            }
            this.dataChanged = false;
        }
        int count = this.adapter.getCount();
        // Item 0 is measured once and pooled, so binding position 0 later reuses that view.
        if (this.itemWidth == 0 && count > 0) {
            View view = obtainView(0);
            this.itemWidth = view.getMeasuredWidth();
            this.recycled.add(view);
        }
        // E.g. 10 items of 100 px in 250 px give 750.
        this.maxX = Math.max(0, count * this.itemWidth - getWidth());
        if (this.pendingPosition >= 0) {
            // Clamped below, so the last items cannot reach the left edge: position 9 in the
            // example above gives 900, cut to 750.
            this.nextX = this.pendingPosition * this.itemWidth;
            this.pendingPosition = -1;
        }
        // A pending position has already stopped the Scroller, so this only applies to a running
        // fling or smooth scroll.
        if (this.scroller.computeScrollOffset()) {
            this.nextX = this.scroller.getCurrX();
        }
        // Stopping the Scroller at an edge also ends the chain of posted layouts.
        if (this.nextX < 0 || this.nextX > this.maxX) {
            this.nextX = Math.max(0, Math.min(this.nextX, this.maxX));
            this.scroller.forceFinished(true);
        }
        this.currentX = this.nextX;
        // Visible positions first..last, e.g. items of 100 px in 250 px at x 120 are 1..3.
        int first = count == 0 ? 0 : this.currentX / this.itemWidth;
        int last = count == 0 ? -1 : Math.min(count, (this.currentX + getWidth() + this.itemWidth - 1) / this.itemWidth) - 1;
        // Children left of the new range are dropped from the front, each step advancing
        // firstPosition.
        while (getChildCount() > 0 && this.firstPosition < first) {
            recycle(0);
            this.firstPosition++;
        }
        while (getChildCount() > 0 && this.firstPosition + getChildCount() - 1 > last) {
            recycle(getChildCount() - 1);
        }
        // If no child survived, the range starts empty at first, so only the append loop below
        // adds views.
        if (getChildCount() == 0) {
            this.firstPosition = first;
        }
        while (this.firstPosition > first) {
            this.firstPosition--;
            View child = obtainView(this.firstPosition);
            addViewInLayout(child, 0, child.getLayoutParams(), true);
        }
        while (this.firstPosition + getChildCount() - 1 < last) {
            View child = obtainView(this.firstPosition + getChildCount());
            addViewInLayout(child, -1, child.getLayoutParams(), true);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Placed by position and itemWidth, not by the child's own measured width.
            int childLeft = (this.firstPosition + i) * this.itemWidth - this.currentX;
            child.layout(childLeft, 0, childLeft + this.itemWidth, child.getMeasuredHeight());
        }
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(this, this.firstPosition, getChildCount(), count);
        }
        // The Scroller is still moving, so another layout is requested after this one to take its
        // next value.
        if (!this.scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void recycle(int index) {
        View child = getChildAt(index);
        // The in-layout variant does not request another layout while onLayout is running.
        removeViewInLayout(child);
        this.recycled.add(child);
    }

    private View obtainView(int position) {
        // poll gives null on an empty pool, so the adapter then creates a new view.
        View child = this.adapter.getView(position, this.recycled.poll(), this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        // Width is unconstrained so the item picks its own; height is tied to this view's height.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
        return child;
    }

    /**
     * Index of the visible child under the event's x, or -1; y is not checked.
     */
    private int childIndexAt(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            if (event.getX() >= getChildAt(i).getLeft() && event.getX() < getChildAt(i).getRight()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned, and onDown returns true, so the rest of each gesture
        // keeps arriving here.
        return this.gestureDetector.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touching the list stops a fling where it is.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the new x, so dragging left raises the offset;
            // fractions are dropped by the cast.
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward fling must raise the offset; the range keeps
            // it within 0..maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = childIndexAt(e);
            if (index != -1) {
                // A child's adapter position is firstPosition plus its index.
                performItemClick(getChildAt(index), firstPosition + index, adapter.getItemId(firstPosition + index));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = childIndexAt(e);
            // The listener is called directly; its return value is ignored.
            if (index != -1 && getOnItemLongClickListener() != null) {
                getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(index),
                        firstPosition + index, adapter.getItemId(firstPosition + index));
            }
        }
    }
}
