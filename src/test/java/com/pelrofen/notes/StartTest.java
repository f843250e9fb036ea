/*
 * Robolectric tests of the app's entry points. One test times how the loading activity hands over
 * to the main screen. Another checks how the main screen lists a saved note, what intent opens it
 * in the editor, and the intents its new-notebook paths send. A third runs the widget's update and
 * checks the intent each widget button starts.
 */
package com.pelrofen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import com.pelrofen.notes.activity.LoadingActivity;
import com.pelrofen.notes.activity.MainActivity;
import com.pelrofen.notes.widget.NoteWidgetProvider;
import com.pelrofen.util.NoteDbUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The program's start: launcher page, main screen, widget. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void loadingPageOpensMainScreenAfterDelayAndPauseCancels()
    {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity activity = controller.get();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // One second after setup the activity is paused. Two more seconds pass while it is paused,
        // and no start may happen in that time.
        controller.pause();
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.resume();
        // After resume, nothing has started at 1400 ms but the main screen has started by 1500 ms,
        // so the wait is timed from resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenListsSavedNotesAndOpensThemInTheEditor()
    {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.notes_grid);
        // With no notes saved, the grid is empty and the empty-list view is shown.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notes_empty).getVisibility());

        long id = NoteDbUtil.saveNote(app, -1L, "/notes/a", "Trip", false, 3);
        // A new activity is built because the first one read the list before the note was saved.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = (GridView) activity.findViewById(R.id.notes_grid);
        // The grid needs a layout pass before it makes child views. The plain ints 800 and 1200
        // are MeasureSpecs with mode bits of zero, so they mean UNSPECIFIED.
        grid.measure(800, 1200);
        grid.layout(0, 0, 800, 1200);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Trip", ((TextView) grid.getChildAt(0)).getText().toString());

        // Clicking the item starts an ACTION_EDIT intent that carries the note's row id, its path,
        // a start page of 0 and the page count given when it was saved.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(id, edit.getLongExtra("arg_note_id", -1));
        assertEquals("/notes/a", edit.getStringExtra("arg_note_path"));
        assertEquals(0, edit.getIntExtra("arg_page_id", -1));
        assertEquals(3, edit.getIntExtra("arg_page_count", -1));

        activity.findViewById(R.id.new_notebook).performClick();
        assertEquals("com.pelrofen.note.NEW", shadowOf(activity).getNextStartedActivity().getAction());

        Intent widgetIntent = new Intent("com.pelrofen.note.NEW_NOTEBOOK");
        // Started with the widget's new-notebook action, the main screen at once starts the
        // new-note intent.
        MainActivity fromWidget = Robolectric.buildActivity(MainActivity.class, widgetIntent).setup().get();
        assertEquals("com.pelrofen.note.NEW", shadowOf(fromWidget).getNextStartedActivity().getAction());
    }

    @Test
    public void widgetButtonsLaunchTheirScreens()
    {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadowManager = shadowOf(manager);
        int widgetId = shadowManager.createWidget(NoteWidgetProvider.class, R.layout.widget_layout);
        new NoteWidgetProvider().onUpdate(app, manager, new int[] {widgetId});
        View widget = shadowManager.getViewFor(widgetId);

        // The arrays run in parallel: button i must start actions[i] with memoTypes[i]. A value of
        // -1 is getIntExtra's default, so it holds when the extra is absent.
        int[] buttons = {R.id.app_icon, R.id.add_notebook, R.id.add_page, R.id.add_image, R.id.add_record};
        String[] actions = {"com.pelrofen.note.SHOW_MAINSCREEN", "com.pelrofen.note.NEW_NOTEBOOK",
            "com.pelrofen.note.MEMO", "com.pelrofen.note.MEMO", "com.pelrofen.note.MEMO"};
        int[] memoTypes = {-1, -1, 800, 801, 802};
        for (int i = 0; i < buttons.length; i++)
        {
            widget.findViewById(buttons[i]).performClick();
            // The widget's buttons start their screens from the application, so the started intent
            // is read from the application's shadow.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            assertEquals(memoTypes[i], started.getIntExtra("memo_type", -1));
            // The first two actions must resolve to the main screen through the manifest.
            if (i < 2)
            {
                ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
                assertEquals(MainActivity.class.getName(), target.activityInfo.name);
            }
        }
    }
}
