/*
 * Covers two ways the editor is opened from outside: the MEMO intent and the FROM_SCANNER intent.
 * Memo types 800, 801 and 802 make the editor open the memo, start the camera, or start recording.
 * A memo may be open in only one editor at a time, and each reopening adds a page. A scanner
 * intent opens a page sized from its bitmap, loads the inks from its JSON file, and writes the
 * inks back, new strokes included, when the user saves. The scanner intent also carries min and
 * max ink versions; an intent without them leads to an update prompt.
 */
package com.pelrofen.notes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.note.engine.EngineUtils;
import com.pelrofen.note.engine.graphics.DeferredBitmapSet;
import com.pelrofen.note.engine.graphics.PictureElement;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.notes.R;
import com.pelrofen.scanner.InkJsonStorage;
import com.pelrofen.util.NoteDbUtil;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The widget's memo and the scanner's annotation. */
@RunWith(RobolectricTestRunner.class)
public class MemoScannerTest
{
    private final EditorRule editor = new EditorRule();

    private Intent memo(int type)
    {
        return new Intent("com.pelrofen.note.MEMO").putExtra("memo_type", type);
    }

    @Test
    @Config(shadows = PictureTest.MediaScanner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memoIsMadeOnceThenGetsNewPagesPicturesAndRecordings() throws Exception
    {
        editor.open(memo(800));
        assertEquals("Memo", editor.activity.getActionBar().getTitle());
        assertTrue(editor.fragment.note.isMemo());
        assertEquals(1, editor.fragment.page.getPaper().getShadingId());
        // A second editor opened on the memo while one is open finishes at once.
        assertTrue(new EditorRule().open(memo(800)).activity.isFinishing());
        editor.drag(100, 100, 150, 120);
        shadowOf(editor.activity).clickMenuItem(R.id.action_ok);
        EditorRule.settle();
        try (Cursor row = NoteDbUtil.queryMemo(editor.activity))
        {
            assertEquals(1, row.getCount());
        }
        editor.controller.pause().stop().destroy();

        editor.open(memo(800));
        // Reopening the saved memo adds a page, so it opens on "2/2".
        assertEquals("2/2", ((TextView) editor.activity.findViewById(R.id.page_indicator)).getText().toString());
        EditorRule second = new EditorRule().open(memo(800));
        assertEquals(editor.activity.getString(R.string.a_msg_memo_opened), ShadowToast.getTextOfLatestToast());
        assertTrue(second.activity.isFinishing());
        editor.controller.pause().stop().destroy();
        // Destroying the editor clears the static memoOpened flag that blocked the second editor.
        assertFalse(EditNoteFragment.memoOpened);

        editor.open(memo(801));
        Intent camera = shadowOf(editor.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given the output file through EXTRA_OUTPUT. The test writes a 40x30 JPEG
        // there, then returns RESULT_OK so the editor adds it as a picture element.
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        EditorRule.settle();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        shadowOf(editor.activity).receiveResult(camera, Activity.RESULT_OK, null);
        EditorRule.settle();
        assertEquals(1, editor.fragment.page.getElements(PictureElement.class).size());
        editor.controller.pause().stop().destroy();

        editor.open(memo(802));
        // Memo type 802 starts the recorder and shows popup 5.
        assertTrue(editor.fragment.recorder.isRecording());
        assertTrue(editor.fragment.popupManager.getPopup(5).isShowing());
    }

    private Intent scan(String bitmap, String inks, int rotation)
    {
        // The ink min and max versions sent here are accepted; the update test leaves these extras
        // out.
        return new Intent("com.pelrofen.note.FROM_SCANNER").putExtra("bitmap_path", bitmap)
            .putExtra("file_path", inks).putExtra("bitmap_rotation", rotation)
            .putExtra("ink_min_version", 0.5f).putExtra("ink_max_version", 2f);
    }

    @Test
    public void scannerPageShowsItsInksAndReturnsThemWithTheNewStroke() throws Exception
    {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        File bitmap = new File(dir, "scan.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", bitmap);
        String inks = dir + "/inks.json";
        EngineUtils.writeFile("{\"graphics\":[{\"pos\":\"0x0\",\"pen\":[{\"width\":3,\"RGBA\":-16776961,"
            + "\"points\":\"10,10,50,50\"}]}]}", inks);

        editor.open(scan(bitmap.getPath(), inks, 0));
        // The page width comes from the 400x300 bitmap.
        assertEquals(400, editor.fragment.page.getPageWidth());
        View redo = editor.activity.findViewById(R.id.imageView_redo);
        // The redo button sits at its parent's right edge, with undo directly to its left.
        assertEquals(((View) redo.getParent()).getWidth(), redo.getRight());
        assertEquals(redo.getLeft(), editor.activity.findViewById(R.id.imageView_undo).getRight());
        assertEquals(1, editor.fragment.page.getElements(DeferredBitmapSet.class).size());
        shadowOf(editor.activity).clickMenuItem(R.id.action_ok);
        EditorRule.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.activity).getResultCode());

        editor.open(scan(bitmap.getPath(), inks, 0));
        editor.drag(100, 100, 150, 120);
        shadowOf(editor.activity).clickMenuItem(R.id.action_ok);
        EditorRule.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.activity).getResultCode());
        assertTrue(editor.activity.isFinishing());
        Page read = new Page("read", 400, 300);
        assertTrue(InkJsonStorage.loadInks(read, inks, 1f));
        // The ink file now holds the loaded stroke plus the new one, two in all. Saving through
        // the back dialog adds a third.
        assertEquals(2, read.getElements(DeferredBitmapSet.class).size());

        editor.open(scan(bitmap.getPath(), inks, 0));
        editor.drag(100, 200, 150, 220);
        editor.activity.onBackPressed();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.activity.getString(R.string.a_msg_save_annotation), shadowOf(save).getMessage().toString());
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorRule.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.activity).getResultCode());
        read = new Page("read", 400, 300);
        InkJsonStorage.loadInks(read, inks, 1f);
        assertEquals(3, read.getElements(DeferredBitmapSet.class).size());

        editor.open(scan(bitmap.getPath(), dir + "/none.json", 90));
        // Rotation 90 swaps the bitmap's sides, giving a page 300 wide and 400 high. A missing ink
        // file still opens the page.
        assertEquals(300, editor.fragment.page.getPageWidth());
        assertEquals(400, editor.fragment.page.getPageHeight());
    }

    @Test
    public void scannerOfAnotherVersionAsksForAnUpdate()
    {
        // Without version extras the editor asks for an update. The positive button opens the
        // store page and finishes; the negative button only finishes.
        Intent old = new Intent("com.pelrofen.note.FROM_SCANNER").putExtra("bitmap_path", "/none.png");
        editor.open(old);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.activity.getString(R.string.a_msg_need_update_to_support_scanner),
            shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorRule.settle();
        assertEquals("market://details?id=com.pelrofen.notes",
            shadowOf(editor.activity).getNextStartedActivity().getDataString());
        assertTrue(editor.activity.isFinishing());

        editor.open(old);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditorRule.settle();
        assertTrue(editor.activity.isFinishing());
    }
}
