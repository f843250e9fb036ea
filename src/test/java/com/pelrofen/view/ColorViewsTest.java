/*
 * Checks the pen colour controls through OnValueChangeListener: the preset ColorRadioGroup and the
 * ColorPickerView. Both listeners add [old, new] pairs to the shared reports list. The group is
 * filled with plain RadioButtons carrying the preset colour ids. Each check reports the previous
 * and the new colour, while selectColor checks the button matching a colour without reporting. The
 * picker is laid out at 360x200 before any touches, and its picks are read from those coordinates.
 */
package com.pelrofen.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.pelrofen.notes.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The pen colour controls: the preset group and the custom picker. */
@RunWith(RobolectricTestRunner.class)
public class ColorViewsTest
{
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<int[]> reports = new ArrayList<>();

    /**
     * The test gives each button nothing but an id, so the id alone links it to a preset colour.
     */
    private RadioButton button(ColorRadioGroup group, int id)
    {
        RadioButton button = new RadioButton(activity);
        button.setId(id);
        group.addView(button);
        return button;
    }

    @Test
    public void colorGroupReportsOldAndNewColourOnACheckAndSelectsByValue()
    {
        ColorRadioGroup group = new ColorRadioGroup(activity, null);
        RadioButton black = button(group, R.id.popup_color_black);
        RadioButton red = button(group, R.id.popup_color_red);
        RadioButton blue = button(group, R.id.popup_color_blue);
        group.addColorListener(new OnValueChangeListener()
        {
            @Override
            public void onValueChanged(int oldColor, int newColor)
            {
                reports.add(new int[] {oldColor, newColor});
            }
        });
        int redColor = activity.getResources().getColor(R.color.pen_color_red);
        int blueColor = activity.getResources().getColor(R.color.pen_color_blue);

        // Two clicks give two reports. The second one carries red as the old colour and blue as
        // the new.
        red.performClick();
        blue.performClick();
        assertEquals(2, reports.size());
        assertEquals(redColor, reports.get(0)[1]);
        assertArrayEquals(new int[] {redColor, blueColor}, reports.get(1));
        assertFalse(red.isChecked());

        // selectColor returns true for black, checks its button and unchecks blue. An unknown
        // colour returns false and leaves black checked. Neither call adds a report, so the count
        // stays at 2.
        assertTrue(group.selectColor(activity.getResources().getColor(R.color.pen_color_black)));
        assertTrue(black.isChecked());
        assertFalse(blue.isChecked());
        assertFalse(group.selectColor(0xFF123456));
        assertTrue(black.isChecked());
        assertEquals(2, reports.size());
    }

    @Test
    public void pickerTakesAColourOnceLaidOutAndReportsThePickedOne()
    {
        ColorPickerView picker = new ColorPickerView(activity, null);
        picker.setOnValueChangeListener(new OnValueChangeListener()
        {
            @Override
            public void onValueChanged(int oldColor, int newColor)
            {
                reports.add(new int[] {oldColor, newColor});
            }
        });
        // The colour set before layout is the old value in the first report.
        picker.setColor(Color.BLUE);
        activity.setContentView(picker, new ViewGroup.LayoutParams(360, 200));
        ShadowLooper.idleMainLooper();

        long time = SystemClock.uptimeMillis();
        // The down and the move add no report, so the first entry comes from the up at x 120 of
        // the 360 px width. The second up lies below the 200 px height and reports black.
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, 120, 100, 0));
        // Hue 120 at mid height is pure green; the bottom edge is black.
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 300, 250, 0));
        assertArrayEquals(new int[] {Color.BLUE, Color.GREEN}, reports.get(0));
        assertArrayEquals(new int[] {Color.GREEN, Color.BLACK}, reports.get(1));
    }
}
