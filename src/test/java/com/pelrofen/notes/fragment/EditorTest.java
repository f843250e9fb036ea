/*
 * Drives EditNoteActivity through EditorRule the way a user would. Intents create, restore, share
 * into or add pages to a note, and touches, button clicks, menu items and popups edit it. Results
 * are checked in the fragment's page elements, the notes database, preference files and note files
 * on disk. Saving and loading run partly on the editor's load thread, so each step that saves or
 * closes is followed by EditorRule.settle() before anything is asserted. The tests also cover back
 * and home handling, activity recreation, crash recovery and the large-screen toolbar.
 */
package com.pelrofen.notes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.database.Cursor;
import android.widget.TextView;

import com.hciilab.digitalink.core.PenType;
import com.pelrofen.note.engine.graphics.DeferredBitmapSet;
import com.pelrofen.note.engine.graphics.TextElement;
import com.pelrofen.notes.R;
import com.pelrofen.notes.activity.MainActivity;
import com.pelrofen.util.NoteDbUtil;
import com.pelrofen.view.ColorPickerView;
import com.pelrofen.view.HorizontalListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The note editor's jobs, run as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
    private final EditorRule editor = new EditorRule();

    @Test
    public void newNoteOpensOnAFirstPageWithTitleAndPaper()
    {
        // With the arg_title and arg_shading extras the note takes that title and paper. Without
        // them, as the second open shows, it gets "Note 1" and shading 6.
        editor.open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip").putExtra("arg_shading", 2));
        assertEquals("Trip", editor.activity.getActionBar().getTitle());
        assertEquals(2, editor.fragment.page.getPaper().getShadingId());
        // The indicator reads current page over page count, both one-based.
        assertEquals("1/1", ((TextView) editor.activity.findViewById(R.id.page_indicator)).getText().toString());

        editor.open(new Intent("com.pelrofen.note.NEW"));
        assertEquals("Note 1", editor.activity.getActionBar().getTitle());
        assertEquals(6, editor.fragment.page.getPaper().getShadingId());
    }

    @Test
    public void okSavesTheDrawingAndOpensTheMainScreen()
    {
        editor.open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Sketch"));
        // One continuous three-point drag adds exactly one stroke element.
        editor.drag(100, 100, 150, 120, 200, 160);
        assertEquals(1, editor.fragment.page.getElements(DeferredBitmapSet.class).size());

        shadowOf(editor.activity).clickMenuItem(R.id.action_ok);
        EditorRule.settle();
        Intent main = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals("com.pelrofen.note.SHOW_MAINSCREEN", main.getAction());
        assertTrue(editor.activity.isFinishing());
        // The latest dialog is the saving progress dialog, which is already closed once saving has
        // settled.
        ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.activity.getString(R.string.a_msg_saving_note), shadowOf(saving).getMessage());
        assertFalse(saving.isShowing());
        Cursor notes = NoteDbUtil.queryNotes(RuntimeEnvironment.getApplication());
        assertTrue(notes.moveToFirst());
        assertEquals("Sketch", notes.getString(notes.getColumnIndex("title")));
        notes.close();
    }

    @Test
    public void penEraserAndPaperPopupsSetTheToolsAndPersist()
    {
        editor.open(new Intent("com.pelrofen.note.NEW"));
        editor.click(R.id.imageView_pencil);
        // Popup 1 is the one the pencil button opens; the eraser uses popup 2 and the paper button
        // uses popup 6.
        PopupWindow penPopup = editor.fragment.popupManager.getPopup(1);
        assertTrue(penPopup.isShowing());
        View pen = penPopup.getContentView();
        ((HorizontalListView) pen.findViewById(R.id.pen_field)).performItemClick(null, 0, 0);
        pen.findViewById(R.id.popup_color_red).performClick();
        SeekBar width = (SeekBar) pen.findViewById(R.id.penwidth_control);
        // The seek bar's listener is called directly with progress 100, as a user drag would call
        // it.
        shadowOf(width).getOnSeekBarChangeListener().onProgressChanged(width, 100, true);
        editor.drag(100, 100, 150, 120, 200, 160);
        DeferredBitmapSet stroke = (DeferredBitmapSet) editor.fragment.page.getElements().get(0);
        float[] range = new float[2];
        PenType.getPenWidthRange(1, range);
        assertEquals(1, stroke.getType());
        assertEquals(editor.activity.getResources().getColor(R.color.pen_color_red), stroke.getColor());
        // The stroke's width is compared with the first value that getPenWidthRange writes for pen
        // type 1.
        assertEquals((int) range[0], (int) stroke.getStrokeWidth());

        ColorPickerView picker = (ColorPickerView) pen.findViewById(R.id.pen_custom_colorpicker);
        // The picker needs a size before a touch can map to a colour. The touch at (200, 30) lies
        // inside its 300x120 area.
        picker.layout(0, 0, 300, 120);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 30, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 30, 0));
        int custom = editor.fragment.getPenSetting().getPenState().color;
        assertNotEquals(stroke.getColor(), custom);
        editor.drag(100, 200, 150, 220);
        assertEquals(custom, ((DeferredBitmapSet) editor.fragment.page.getElements().get(1)).getColor());
        // Undo removes the second stroke, so one element is left for the eraser steps.
        editor.click(R.id.imageView_undo);

        // The eraser button is clicked twice before the clear button in popup 2 is used.
        editor.click(R.id.imageView_erase);
        editor.click(R.id.imageView_erase);
        editor.fragment.popupManager.getPopup(2).getContentView().findViewById(R.id.eraser_clear).performClick();
        assertTrue(editor.fragment.page.getElements().isEmpty());
        // Clearing puts the tool group back on tool 0. Clearing is one undo step: undo brings back
        // the single stroke and redo clears it again.
        assertEquals(0, editor.fragment.toolGroup.getCurrentToolId());
        editor.click(R.id.imageView_undo);
        assertEquals(1, editor.fragment.page.getElements().size());
        editor.click(R.id.imageView_redo);
        assertTrue(editor.fragment.page.getElements().isEmpty());

        editor.click(R.id.imageView_background);
        PopupWindow paper = editor.fragment.popupManager.getPopup(6);
        assertTrue(paper.isShowing());
        GridView shadings = (GridView) paper.getContentView().findViewById(R.id.pick_shading_field);
        // A GridView creates its child views only after measure and layout. Child 6 showing as
        // chosen matches the default shading 6.
        shadings.measure(600, 600);
        shadings.layout(0, 0, 600, 600);
        assertTrue(shownChosen(shadings.getChildAt(6)));
        shadings.performItemClick(null, 3, 3);
        assertEquals(3, editor.fragment.page.getPaper().getShadingId());
        paper.dismiss();
        // Closing the paper popup returns to tool 0; the large-screen test shows tool 4 while the
        // popup is open.
        assertEquals(0, editor.fragment.toolGroup.getCurrentToolId());

        // After destroy, the "pen_setting" preferences hold pen type 1 and the custom colour under
        // pen_color_1.
        editor.controller.pause().stop().destroy();
        SharedPreferences prefs = editor.activity.getSharedPreferences("pen_setting", 0);
        assertEquals(1, prefs.getInt("pen_type", 0));
        assertEquals(custom, prefs.getInt("pen_color_1", 0));
        // A new editor reads those settings back, so pen type 0 shows as chosen and type 2 does
        // not.
        editor.open(new Intent("com.pelrofen.note.NEW"));
        HorizontalListView types = (HorizontalListView) editor.fragment.popupManager.getPopup(1).getContentView()
            .findViewById(R.id.pen_field);
        types.measure(600, 100);
        types.layout(0, 0, 600, 100);
        assertTrue(shownChosen(types.getChildAt(0)));
        assertFalse(shownChosen(types.getChildAt(2)));
    }

    /** True when the item shows as chosen: its background shows the toolbar's selected colour. */
    private static boolean shownChosen(View item)
    {
        // getCurrent returns the drawable that the background's current state selects.
        Drawable shown = item.getBackground().getCurrent();
        return shown instanceof ColorDrawable
            && ((ColorDrawable) shown).getColor() == item.getResources().getColor(R.color.toolbar_selected);
    }

    @Test
    public void textToolWritesAndASharedTextIsSelectedAndDeleted()
    {
        editor.open(new Intent("com.pelrofen.note.NEW"));
        editor.click(R.id.imageView_font);
        // The first font click only shows a hint. The tap that follows, a drag whose single point
        // is repeated, opens the text editor at that spot.
        assertEquals(editor.activity.getString(R.string.a_msg_enable_texttool), ShadowToast.getTextOfLatestToast());
        editor.drag(120, 120, 120, 120);
        View textEditor = editor.fragment.drawView.findViewById(R.id.textEditor);
        assertEquals(View.VISIBLE, textEditor.getVisibility());
        ((EditText) ((ViewGroup) textEditor).getChildAt(0)).setText("Hello");
        // Switching to the pencil commits the typed text as a text element.
        editor.click(R.id.imageView_pencil);
        TextElement text = (TextElement) editor.fragment.page.getElements().get(0);
        assertEquals("Hello", text.getText());

        // A plain-text ACTION_SEND intent opens a new note whose first element is the shared text.
        editor.open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared"));
        text = (TextElement) editor.fragment.page.getElements().get(0);
        assertEquals("Shared", text.getText());
        // The text bounds' bottom-right corner is mapped from page units to screen: x = rect.left
        // + right * scale + padding. For example, right 200 at scale 0.5, with left 10 and padding
        // 8, gives x = 118. A tap there removes the text.
        RectF onScreen = new RectF(text.getBounds());
        RectF pageRect = editor.fragment.drawView.getPageRect();
        float scale = pageRect.width() / editor.fragment.page.getPageWidth();
        int padding = editor.activity.getResources().getDimensionPixelSize(R.dimen.frame_padding);
        float x = pageRect.left + onScreen.right * scale + padding;
        float y = pageRect.top + onScreen.bottom * scale + padding;
        editor.drag(x, y, x, y);
        assertTrue(editor.fragment.page.getElements().isEmpty());
    }

    private int savedNotes()
    {
        try (Cursor notes = NoteDbUtil.queryNotes(editor.activity))
        {
            return notes.getCount();
        }
    }

    @Test
    public void pagesTurnSaveAndCarryBookmarks()
    {
        editor.open(new Intent("com.pelrofen.note.NEW"));
        editor.drag(100, 100, 150, 120);
        editor.click(R.id.next_page);
        TextView indicator = (TextView) editor.activity.findViewById(R.id.page_indicator);
        assertEquals("2/2", indicator.getText().toString());
        // Turning the page leaves the previous page's ink in a .tmp file whose name is the ink
        // name with .json replaced.
        assertTrue(new File(editor.fragment.note.getPath(), editor.fragment.note.getPage(0).getInkName()
            .replace(".json", ".tmp")).exists());
        editor.click(R.id.add_bookmark);
        assertTrue(editor.fragment.page.isBookmarked());
        View bookmark = editor.activity.findViewById(R.id.add_bookmark);
        assertTrue(bookmark.isSelected());
        int margin = editor.activity.getResources().getDimensionPixelSize(R.dimen.bookmark_margin_left);
        // The bookmark button's left margin is the page rect's left edge plus
        // bookmark_margin_left, cut to an int.
        assertEquals((int) (editor.fragment.drawView.getPageRect().left + margin),
            ((ViewGroup.MarginLayoutParams) bookmark.getLayoutParams()).leftMargin);

        editor.click(R.id.pre_page);
        assertEquals("1/2", indicator.getText().toString());
        // On the first page the previous-page button is disabled, and the bookmark shows
        // unselected because only page 2 was bookmarked. The reloaded page still has its one
        // stroke.
        assertFalse(editor.activity.findViewById(R.id.pre_page).isEnabled());
        assertFalse(bookmark.isSelected());
        assertEquals(1, editor.fragment.page.getElements().size());
    }

    @Test
    public void backAsksToSaveAndDiscardRemovesANewNote()
    {
        editor.open(new Intent("com.pelrofen.note.NEW"));
        // An untouched new note closes on back without asking.
        editor.activity.onBackPressed();
        assertTrue(editor.activity.isFinishing());

        editor.open(new Intent("com.pelrofen.note.NEW"));
        editor.drag(100, 100, 150, 120);
        String path = editor.fragment.note.getPath();
        editor.click(R.id.next_page);
        // The note is taken through a pause, saved state and stop, as leaving the app does, then
        // resumed before back is pressed.
        editor.controller.pause().saveInstanceState(new Bundle()).stop();
        EditorRule.settle();
        editor.controller.start().resume();
        editor.activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.activity.isFinishing());
        // The negative button discards: the new note's directory is removed and the note_saved
        // flag is false.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditorRule.settle();
        assertTrue(editor.activity.isFinishing());
        assertFalse(new File(path).exists());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(editor.activity).getBoolean("note_saved", false));

        editor.open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Kept"));
        editor.drag(100, 100, 150, 120);
        editor.activity.onBackPressed();
        // The positive button saves, giving one row in the database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorRule.settle();
        assertTrue(editor.activity.isFinishing());
        assertEquals(1, savedNotes());

        editor.open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Home"));
        editor.drag(100, 100, 150, 120);
        shadowOf(editor.activity).clickMenuItem(android.R.id.home);
        EditorRule.settle();
        assertTrue(editor.activity.isFinishing());
        assertEquals(2, savedNotes());
        // replaceAll strips the last path segment to get the parent directory: "/x/notes/123"
        // becomes "/x/notes/". The note saved from the home item must sit in that same directory.
        assertTrue(new File(path.replaceAll("[^/]*$", ""), new File(editor.fragment.note.getPath()).getName()).exists());
    }

    @Test
    public void changeModeSavesAndClosesAndAnUnchangedNoteLeavesUnsaved()
    {
        editor.open(new Intent("com.pelrofen.note.NEW"));
        // With no changes, change mode closes the editor without saving anything.
        editor.click(R.id.imageView_chagemode);
        assertTrue(editor.activity.isFinishing());
        assertEquals(0, savedNotes());

        editor.open(new Intent("com.pelrofen.note.NEW"));
        editor.drag(100, 100, 150, 120);
        editor.controller.pause().saveInstanceState(new Bundle()).stop();
        EditorRule.settle();
        editor.controller.start().resume();
        // After a stroke and a stop cycle, change mode saves one note and starts the main screen.
        editor.click(R.id.imageView_chagemode);
        assertTrue(editor.activity.isFinishing());
        assertEquals(1, savedNotes());
        assertEquals("com.pelrofen.note.SHOW_MAINSCREEN", shadowOf(editor.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void savedNoteOpensFromTheMainScreenAtItsPageAndComesBackAfterRecreation()
    {
        editor.open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Book"));
        editor.drag(100, 100, 150, 120);
        editor.click(R.id.next_page);
        editor.drag(100, 200, 150, 220);
        shadowOf(editor.activity).clickMenuItem(R.id.action_ok);
        EditorRule.settle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.notes_grid);
        grid.measure(800, 1200);
        grid.layout(0, 0, 800, 1200);
        // The grid needs measure and layout before child 0 exists. Clicking it yields the edit
        // intent, and arg_page_id 1 asks for the second page.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Intent edit = shadowOf(main).getNextStartedActivity().putExtra("arg_page_id", 1);
        editor.open(edit);
        assertEquals("Book", editor.activity.getActionBar().getTitle());
        assertEquals("2/2", ((TextView) editor.activity.findViewById(R.id.page_indicator)).getText().toString());
        DeferredBitmapSet stroke = (DeferredBitmapSet) editor.fragment.page.getElements().get(0);
        // The first point's y is converted back to page units with y / rect width * page width +
        // 0.5. It is expected to be within 20 of 200.
        assertEquals(200, stroke.getPoints().get(0).y / editor.fragment.drawView.getPageRect().width()
            * editor.fragment.page.getPageWidth() + 0.5f, 20);
        // The first dialog shown is the loading progress dialog, closed by the time loading
        // settles.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        editor.drag(60, 150, 110, 170);
        editor.recreate();
        assertEquals(1, editor.fragment.note.getCurrentIndex());
        // Recreation keeps the current page index and the unsaved stroke, so the page has two
        // elements.
        assertEquals(2, editor.fragment.page.getElements().size());

        // NEW_PAGE with the same extras adds a page to the same note: "3/3".
        Intent newPage = new Intent("com.pelrofen.note.NEW_PAGE").putExtras(edit.getExtras());
        editor.open(newPage);
        assertEquals("3/3", ((TextView) editor.activity.findViewById(R.id.page_indicator)).getText().toString());
    }

    @Test
    public void crashSavesTheEditStateAndHandsTheThrowableOn()
    {
        final Throwable[] handed = new Throwable[1];
        // This handler only records what reaches it. The editor's own handler, installed on open,
        // passes the throwable on to this one.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                handed[0] = ex;
            }
        });
        editor.open(new Intent("com.pelrofen.note.NEW"));
        editor.drag(100, 100, 150, 120);
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, handed[0]);
        // The crash path writes note.json and sets the note_saved flag.
        assertTrue(new File(editor.fragment.note.getPath(), "note.json").exists());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(editor.activity).getBoolean("note_saved", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen sees the flag, starts the restore intent and clears the flag.
        Intent restore = shadowOf(main).getNextStartedActivity();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("note_saved", false));
        editor.open(restore);
        assertEquals(1, editor.fragment.page.getElements().size());
        shadowOf(editor.activity).clickMenuItem(R.id.action_ok);
        EditorRule.settle();
        assertEquals(1, savedNotes());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreensGetTheEditorsOwnToolbar()
    {
        editor.open(new Intent("com.pelrofen.note.NEW"));
        editor.drag(100, 100, 150, 120);
        editor.fragment.toolbarHelper.findButton(R.id.imageView_undo).performClick();
        assertTrue(editor.fragment.page.getElements().isEmpty());
        editor.fragment.toolbarHelper.findButton(R.id.imageView_redo).performClick();
        editor.fragment.toolbarHelper.findButton(R.id.imageView_background).performClick();
        assertTrue(editor.fragment.popupManager.getPopup(6).isShowing());
        assertEquals(4, editor.fragment.toolGroup.getCurrentToolId());
        editor.fragment.popupManager.dismissAll();
        assertEquals(0, editor.fragment.toolGroup.getCurrentToolId());
        editor.fragment.toolbarHelper.findButton(R.id.action_ok).performClick();
        EditorRule.settle();
        assertEquals("com.pelrofen.note.SHOW_MAINSCREEN", shadowOf(editor.activity).getNextStartedActivity().getAction());
        assertEquals(1, savedNotes());
    }
}
