/*
 * Robolectric tests of the editor's drawing surface inflated in its real layout. Before each test,
 * showPage lays out the layout and gives the group a fresh page twice the canvas size. Tests then
 * send touch events through the group with the helpers and pick tools by index from its tool
 * group. They check the page's element list, the callbacks recorded in events, and, for drawing,
 * pixels of a rendered bitmap.
 */
package com.pelrofen.note.engine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.pelrofen.note.engine.callback.ElementCallback;
import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.graphics.PictureElement;
import com.pelrofen.note.engine.graphics.TextElement;
import com.pelrofen.note.engine.model.Note;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.note.engine.paper.PaperBackground;
import com.pelrofen.note.engine.tool.EraserTool;
import com.pelrofen.note.engine.tool.PenTool;
import com.pelrofen.note.engine.tool.TextTool;
import com.pelrofen.notes.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The editor's drawing surface in its layout: tools, undo, selection, text, page turns. */
@RunWith(RobolectricTestRunner.class)
public class DrawViewGroupTest
{
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The layout pass in showPage adds the canvas size report first, so tests that check later
     * callbacks look at events from index 1 on.
     */
    private final List<String> events = new ArrayList<>();
    private DrawViewGroup group;
    private DrawView canvas;
    private Note note;
    private Page page;
    /**
     * Clock for synthetic events. It moves on 50 ms with every touch.
     */
    private long time = SystemClock.uptimeMillis();

    @Before
    public void showPage()
    {
        View root = View.inflate(activity, R.layout.fragment_edit_note, null);
        group = root.findViewById(R.id.drawViewGroup);
        group.setCanvasSizeListener(new DrawViewGroup.OnCanvasSizeListener()
        {
            @Override
            public void onCanvasSizeChanged(int width, int height)
            {
                events.add("size " + width + "x" + height);
            }
        });
        activity.setContentView(root);
        // Running the main looper lays out the view tree, so the canvas has a real width and
        // height before the page is sized from them.
        ShadowLooper.idleMainLooper();
        canvas = group.findViewById(R.id.drawView);
        note = new Note("Draw", "draw", 1L);
        // Twice the canvas: the page is drawn at half size, so a touch at x lands on the page at 2x.
        page = note.addPage(canvas.getWidth() * 2, canvas.getHeight() * 2, true);
        page.setPaper(new PaperBackground(0));
        group.setPage(page);
    }

    private void touch(int action, float x, float y)
    {
        // The first argument is read before time += 50 runs, so each event's down time is the
        // previous event's time and its event time is 50 ms later.
        group.dispatchTouchEvent(MotionEvent.obtain(time, time += 50, action, x, y, 0));
    }

    /**
     * Takes x,y pairs. The first pair is the down, the last pair is the up and the pairs between
     * are moves, so drag(20, 120, 200, 120) is just a down at (20,120) and an up at (200,120).
     */
    private void drag(float... xy)
    {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length - 2; i += 2)
        {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private PenTool pen(int type, int color, int width)
    {
        // Tool 0 of the tool group is the pen.
        PenTool pen = (PenTool) group.getToolGroup().selectTool(0);
        pen.setPenType(type);
        pen.setColor(color);
        pen.setWidth(width);
        return pen;
    }

    @Test
    public void eraserTakesTheCrossedStrokeAndUndoRedoAndClearAllReplay()
    {
        // Two horizontal strokes are drawn, one at y 40 and one at y 120. The eraser then runs
        // down x 150 from y 10 to y 100, which crosses only the first stroke.
        pen(4, 0xFF000000, 4);
        drag(20, 40, 100, 40, 200, 40);
        drag(20, 120, 200, 120);
        GraphicsElement crossed = page.getElements().get(0);
        GraphicsElement other = page.getElements().get(1);
        ((EraserTool) group.getToolGroup().selectTool(3)).setWidth(10);
        drag(150, 10, 150, 100);
        assertEquals(List.of(other), page.getElements());

        group.undo();
        assertEquals(List.of(crossed, other), page.getElements());
        group.redo();
        assertEquals(List.of(other), page.getElements());
        // clearAll is one undoable step. The first undo brings back [other], and the second undoes
        // the erase, giving [crossed, other].
        group.clearAll();
        assertTrue(page.getElements().isEmpty());
        group.undo();
        group.undo();
        assertEquals(List.of(crossed, other), page.getElements());
        // Two more undos remove the strokes in reverse drawing order. Redo then adds back the
        // first one drawn.
        group.undo();
        group.undo();
        assertTrue(page.getElements().isEmpty());
        group.redo();
        assertEquals(List.of(crossed), page.getElements());
    }

    @Test
    public void textStyledInTheEditorKeepsItsStyleAndIsEditedByDoubleTap()
    {
        group.setToolbarActionListener(new DrawViewGroup.OnToolbarActionListener()
        {
            @Override
            public void onToolbarAction(int code, Object data, ViewGroup popup)
            {
                events.add("action " + code);
            }
        });
        // Tool 2 is text. A tap opens the editor at the tapped point.
        group.getToolGroup().selectTool(2);
        touch(MotionEvent.ACTION_DOWN, 40, 60);
        touch(MotionEvent.ACTION_UP, 40, 60);
        TextEditorControl editor = group.findViewById(R.id.textEditor);
        assertEquals(View.VISIBLE, editor.getVisibility());
        editor.editBox.setText("Hello");
        ((SeekBar) editor.findViewById(R.id.textsize_control)).setProgress(50);
        editor.findViewById(R.id.popup_color_red).performClick();
        editor.findViewById(R.id.textshadow_control).performClick();
        // Seek bar progress 50 shows as a 40 px font in the editor box. The finished element
        // stores 80, because the page is twice the canvas.
        assertEquals(40, editor.editBox.getTextSize(), 0);
        group.finishTextInput();

        assertEquals(View.GONE, editor.getVisibility());
        TextElement text = (TextElement) page.getElements().get(0);
        // Only left and top are checked. The tap at (40,60) lands at (80,120) on the page, and the
        // width and bottom come from the element itself.
        assertEquals(new RectF(80, 120, 80 + text.getBounds().width(), text.getBounds().bottom), text.getBounds());
        assertEquals(80, text.getSize(), 0);
        assertEquals(0xFFE02424, text.getColor());
        // Text shadow control sets a shadow radius of 12 on the finished element.
        assertEquals(12, text.getShadowRadius(), 0);

        // Two quick taps with tool 1 inside the text make the group report R.id.imageView_font and
        // reload the editor with the element's text.
        group.getToolGroup().selectTool(1);
        touch(MotionEvent.ACTION_DOWN, 45, 65);
        touch(MotionEvent.ACTION_UP, 45, 65);
        touch(MotionEvent.ACTION_DOWN, 45, 65);
        touch(MotionEvent.ACTION_UP, 45, 65);
        assertEquals(List.of("action " + R.id.imageView_font), events.subList(1, events.size()));
        assertEquals("Hello", editor.editBox.getText().toString());
        editor.editBox.setText("Hello again");
        group.finishTextInput();
        TextElement edited = (TextElement) page.getElements().get(0);
        // Finishing the edit replaces the element in place, keeping its left edge and shadow. Undo
        // restores the original object.
        assertEquals(1, page.getElements().size());
        assertEquals("Hello again", edited.getText());
        assertEquals(text.getBounds().left, edited.getBounds().left, 0);
        assertEquals(text.getShadowRadius(), edited.getShadowRadius(), 0);
        group.undo();
        assertEquals(List.of(text), page.getElements());
    }

    @Test
    public void pictureIsAddedSelectedAndSelectedAgainByATap() throws Exception
    {
        group.setElementCallback(new ElementCallback()
        {
            @Override
            public void onSelectionChanged(boolean selected, boolean isText)
            {
                events.add("selected " + selected + " " + isText);
            }
        });
        ((ElementSelectView) group.findViewById(R.id.selectView))
            .setDeleteButton(activity.getResources().getDrawable(R.drawable.ic_delete_element), 1, 1);
        PictureElement picture = new PictureElement("/none.png", new RectF(100, 100, 300, 200), 90);
        // addElement puts the picture on the page and selects it, which fires the first "selected
        // true false".
        group.addElement(picture);
        assertEquals(List.of(picture), page.getElements());
        assertEquals(90, picture.toJson().getDouble("rotation"), 0);

        // The first call cancels the selection and returns true. With nothing left selected, the
        // second returns false.
        assertTrue(group.cancelSelection());
        assertFalse(group.cancelSelection());
        group.getToolGroup().selectTool(1);
        // The tap at (100,75) is (200,150) on the page, inside the picture's rectangle from
        // (100,100) to (300,200), so the picture is selected again.
        touch(MotionEvent.ACTION_DOWN, 100, 75);
        touch(MotionEvent.ACTION_UP, 100, 75);
        assertEquals(List.of("selected true false", "selected false false", "selected true false"),
            events.subList(1, events.size()));
    }

    @Test
    public void canvasSizeIsToldAndFlingsAndTheCornerTurnPages()
    {
        // Exactly one size report, equal to the canvas size. The page rectangle fills the canvas,
        // because the page is drawn at half its size.
        assertEquals(List.of("size " + canvas.getWidth() + "x" + canvas.getHeight()), events);
        assertEquals(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), group.getPageRect());
        group.setPageFlipListener(new DrawViewGroup.OnPageFlipListener()
        {
            @Override
            public void onPageFlip(boolean next)
            {
                events.add("next " + next);
            }
        });
        group.getToolGroup().selectTool(1);
        // A drag from right to left turns to the next page, and one from left to right turns back.
        // Clicking the corner view also turns forward.
        drag(250, 100, 200, 105, 100, 110);
        drag(50, 200, 150, 195, 250, 190);
        group.findViewById(R.id.towView).performClick();
        assertEquals(List.of("next true", "next false", "next true"), events.subList(1, events.size()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void canvasShowsStrokesAndAddedTextOnThePaper() throws Exception
    {
        pen(4, 0xFFE02424, 8);
        // A red stroke of width 8 along y 40 on the canvas.
        drag(20, 40, 120, 40, 200, 40);
        ((TextTool) group.getToolGroup().selectTool(2)).addText("Hi there", new Rect(40, 200, 400, 300), 16);
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));

        // A pixel on the stroke shows its color, and a pixel 20 px below shows the white paper.
        assertEquals(0xFFE02424, bitmap.getPixel(60, 40));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(60, 60));
        int inked = 0;
        for (int x = 20; x < 200; x++)
        {
            for (int y = 100; y < 150; y++)
            {
                // A pixel counts as ink when its red channel is under 100, which the white paper
                // does not meet.
                inked += Color.red(bitmap.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        assertNotEquals(0, inked);
    }
}
