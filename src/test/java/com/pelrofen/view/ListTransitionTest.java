/*
 * Robolectric tests that drive HorizontalListView, TransitionWrapper and DragSortHelper with
 * made-up touch events on a clock the test moves forward itself. The items list backs the adapter,
 * so any test that changes items must call notifyDataSetChanged before layout shows it. log
 * gathers the listener callbacks as text, and the assertions compare it whole. idle moves both the
 * event clock and the main looper forward, so delayed work such as long-press timers and scrolls
 * runs between touches.
 */
package com.pelrofen.view;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The horizontal page list, and dragging an item to another place in it or in a plain group. */
@RunWith(RobolectricTestRunner.class)
public class ListTransitionTest
{
    /**
     * The activity is built and set up so views can be attached to it with setContentView and laid
     * out.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> items = new ArrayList<>();
    /**
     * Each item is a 100 by 80 text view, so children start at multiples of 100 px, which the
     * assertions below rely on.
     */
    private final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, items)
    {
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView view = convertView != null ? (TextView) convertView : new TextView(activity);
            view.setLayoutParams(new ViewGroup.LayoutParams(100, 80));
            view.setText(items.get(position));
            return view;
        }
    };
    private String log = "";
    /**
     * time only advances through idle, which keeps event timestamps in step with the looper's
     * clock.
     */
    private long time = SystemClock.uptimeMillis();

    private void idle(long millis)
    {
        time += millis;
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private void touch(View view, int action, int x, int y, long delay)
    {
        idle(delay);
        // Down time and event time are both set to the current time for every event, each one
        // obtained after its delay has passed.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /**
     * Assumes the child at that index is a TextView, as the adapter and the group test both
     * create.
     */
    private String text(ViewGroup view, int index)
    {
        return ((TextView) view.getChildAt(index)).getText().toString();
    }

    @Test
    public void listLaysOutScrollsReportsClicksAndFollowsItsData()
    {
        for (int i = 0; i < 10; i++) items.add("" + i);
        HorizontalListView list = new HorizontalListView(activity, null);
        int[] clicked = {-1};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                clicked[0] = position;
            }
        });
        list.setOnScrollListener(new HorizontalListView.OnScrollListener()
        {
            @Override
            public void onScroll(HorizontalListView view, int first, int count, int total)
            {
                log = first + "/" + count + "/" + total;
            }
        });
        list.setListAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(350, 100));
        idle(20);
        // A 350 px list with 100 px items holds children at 0, 100, 200 and 300, the last only
        // partly visible.
        assertEquals(4, list.getChildCount());
        assertEquals(300, list.getChildAt(3).getLeft());
        assertEquals("0/4/10", log);

        // x = 150 falls in the second child (100 to 200), so the click reports position 1.
        touch(list, ACTION_DOWN, 150, 40, 0);
        touch(list, ACTION_UP, 150, 40, 50);
        assertEquals(1, clicked[0]);

        // A drag of 220 px to the left, held still before lifting (no fling).
        touch(list, ACTION_DOWN, 300, 40, 100);
        touch(list, ACTION_MOVE, 200, 40, 50);
        touch(list, ACTION_MOVE, 80, 40, 50);
        touch(list, ACTION_UP, 80, 40, 500);
        // Scrolled 220 px, item 2 starts at 200 - 220 = -20, the first child still on screen.
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals(-20, list.getChildAt(0).getLeft());
        assertEquals("2", text(list, 0));
        assertEquals("2/4/10", log);
        list.setSelection(5);
        // The idle lets the list lay out again after setSelection before its children are read.
        idle(20);
        assertEquals("5", text(list, 0));

        // Four items of 100 px in 350 px scroll 50 px at most.
        items.subList(4, 10).clear();
        items.set(0, "a");
        adapter.notifyDataSetChanged();
        idle(20);
        // Position 5 no longer exists, so the list clamps to its end: 400 px of items in 350 px
        // leaves the first child at -50.
        assertEquals(-50, list.getChildAt(0).getLeft());
        assertEquals("a", text(list, 0));
        assertEquals("0/4/4", log);
    }

    /** Reorders as the editor's controller does: the item moves and the adapter tells its view. */
    private TransitionWrapper wrap(AdapterView<?> content, int width, int height, int mode)
    {
        // wrap fills items itself, so a test that calls it must not add its own.
        for (int i = 0; i < 10; i++) items.add("" + i);
        TransitionWrapper wrapper = new TransitionWrapper(activity, null);
        wrapper.addView(content);
        // Called directly because the wrapper is built in code, not inflated.
        wrapper.onFinishInflate();
        wrapper.setTransitionMode(mode);
        wrapper.setTransitionEnabled(true);
        wrapper.setTransitionListener(new ReorderHelper()
        {
            public int getFirstVisiblePosition() { return content.getFirstVisiblePosition(); }
            public int pointToPosition(MotionEvent event)
            {
                // Hit test over the children, mapping the child index to an adapter position by
                // adding the first visible position; no hit gives -1.
                for (int i = 0; i < content.getChildCount(); i++)
                {
                    View child = content.getChildAt(i);
                    if (event.getX() >= child.getLeft() && event.getX() < child.getRight()
                        && event.getY() >= child.getTop() && event.getY() < child.getBottom())
                        return content.getFirstVisiblePosition() + i;
                }
                return -1;
            }
            public void onLongPress() { log += "long "; }
            public void onTransit(int oldPos, int newPos)
            {
                log += oldPos + ">" + newPos;
                // Remove then insert: moving 0 to 3 turns 0,1,2,3,... into 1,2,3,0,...
                items.add(newPos, items.remove(oldPos));
                adapter.notifyDataSetChanged();
            }
            public boolean scroll(int direction, int duration)
            {
                ((HorizontalListView) content).smoothScrollBy(direction == -4 ? 50 : -50, duration);
                return true;
            }
        });
        activity.setContentView(wrapper, new ViewGroup.LayoutParams(width, height));
        idle(20);
        return wrapper;
    }

    @Test
    public void dragInTheListScrollsAtTheEdgeAndMovesTheItemWhereDropped()
    {
        HorizontalListView list = new HorizontalListView(activity, null);
        list.setListAdapter(adapter);
        TransitionWrapper wrapper = wrap(list, 350, 100, TransitionWrapper.MODE_LIST);
        touch(wrapper, ACTION_DOWN, 50, 40, 0);
        // The pointer is held still long enough for the long press to fire and log "long ".
        idle(1000);
        touch(wrapper, ACTION_MOVE, 250, 40, 50);
        touch(wrapper, ACTION_MOVE, 340, 40, 50);
        // The delay runs before this event, so the pointer rests at 340, near the right edge, for
        // 500 ms, and the edge scroll can move the list.
        touch(wrapper, ACTION_MOVE, 250, 40, 500);
        idle(300);
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        // Drop target from the settled scroll: with first = 1 and child 0 at -30, (250 + 30) / 100
        // = 2, so to = 3.
        int to = first + (250 - list.getChildAt(0).getLeft()) / 100;
        touch(wrapper, ACTION_UP, 250, 40, 50);
        idle(1000);
        assertEquals("long 0>" + to, log);
        assertEquals("0", text(list, to - list.getFirstVisiblePosition()));
        // After the drop the moved item is shown again at its new place.
        assertEquals(View.VISIBLE, list.getChildAt(to - list.getFirstVisiblePosition()).getVisibility());
    }

    @Test
    public void childOfAPlainGroupIsDraggedOntoAnother()
    {
        LinearLayout row = new LinearLayout(activity);
        // Three 100 px children at 0, 100 and 200 fill the 300 px row.
        for (int i = 0; i < 3; i++) row.addView(new TextView(activity), 100, 80);
        DragSortHelper helper = new DragSortHelper(row);
        helper.setCallback(new DragCallback()
        {
            public boolean onDrag(View view, int action, MotionEvent event)
            {
                // Each callback logs its action and the index of the child it concerns.
                log += action + "@" + row.indexOfChild(view) + " ";
                return true;
            }
        });
        activity.setContentView(row, new ViewGroup.LayoutParams(300, 80));
        idle(20);
        touch(row, ACTION_DOWN, 150, 40, 0);
        idle(1000);
        touch(row, ACTION_MOVE, 250, 40, 50);
        touch(row, ACTION_UP, 250, 40, 50);
        // The callbacks are compared in the order they were delivered.
        assertEquals("1@1 5@1 5@2 2@2 2@2 3@2 4@2 4@1 ", log);
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
    }
}
