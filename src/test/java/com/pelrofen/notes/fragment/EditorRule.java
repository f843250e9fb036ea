/*
 * Opens EditNoteActivity through Robolectric's activity controller and keeps the activity and its
 * EditNoteFragment for the tests. After each action it drains the main looper and every
 * HandlerThread named "load thread", so work passed between the two is finished before the asserts
 * run. open and recreate both replace the activity and fragment fields, so references taken before
 * either call point at the old instances.
 */
package com.pelrofen.notes.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.notes.R;
import com.pelrofen.notes.activity.EditNoteActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the editor as the app does and lets its UI and load threads run. */
class EditorRule
{
    ActivityController<EditNoteActivity> controller;
    EditNoteActivity activity;
    EditNoteFragment fragment;

    EditorRule open(Intent intent)
    {
        controller = Robolectric.buildActivity(EditNoteActivity.class, intent).setup();
        activity = controller.get();
        // The fragment is found by its container id. recreate repeats this lookup because
        // recreation builds a new activity and a new fragment.
        fragment = (EditNoteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.note_fragment);
        settle();
        return this;
    }

    void recreate()
    {
        controller.recreate();
        activity = controller.get();
        fragment = (EditNoteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.note_fragment);
        settle();
    }

    static void settle()
    {
        // Eight rounds of 200 ms advance the main clock by 1.6 s in total. Repeating the rounds
        // lets work bounce from the main thread to the load thread and back several times.
        for (int i = 0; i < 8; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                // Only handler threads with this exact name are drained; every other thread is
                // left alone.
                if (thread instanceof HandlerThread && "load thread".equals(thread.getName()))
                {
                    shadowOf(((HandlerThread) thread).getLooper()).idle();
                }
            }
        }
    }

    void click(int id)
    {
        activity.findViewById(id).performClick();
        settle();
    }

    /** A finger drawn over the canvas through the points (x, y, x, y, ...). */
    void drag(float... xy)
    {
        View canvas = fragment.drawView;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2)
        {
            // The first pair becomes DOWN and the last pair becomes UP. Because the DOWN test
            // comes first, a single pair only ever gives DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each point is 40 ms after the one before it, since i steps by 2. For example,
            // drag(100,100,150,120,200,160) gives DOWN at t, MOVE at t+40 and UP at t+80.
            canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, xy[i], xy[i + 1], 0));
        }
        settle();
    }
}
