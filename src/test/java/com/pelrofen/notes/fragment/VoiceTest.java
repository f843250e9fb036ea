/*
 * Exercises the editor's voice popup (index 5 in the popup manager). tap clicks a control and then
 * advances the main looper's clock, so recording and playback time pass without real waiting. The
 * tests check the icon shown for each state and the length kept in voiceDuration across pause,
 * resume and a second recording. They also cover playback against a media player given a 5-second
 * length, deletion through the confirm dialog, a recording carried through instance-state saving,
 * a page change and a reopen, and a start that fails while preparing the recorder.
 */
package com.pelrofen.notes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.note.engine.NoteEngine;
import com.pelrofen.note.engine.model.Note;
import com.pelrofen.note.engine.storage.NotePaths;
import com.pelrofen.notes.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Voice notes in the editor's voice popup: record, pause, resume, stop, play, delete. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest
{
    private final EditorRule editor = new EditorRule();

    private View popup(int id)
    {
        return editor.fragment.popupManager.getPopup(5).getContentView().findViewById(id);
    }

    /**
     * The looper clock is moved forward by thenMillis only after the click, so the click's effects
     * run first and then that much time passes.
     */
    private void tap(int id, long thenMillis)
    {
        popup(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMillis));
    }

    /**
     * Gives the resource id the view's drawable was loaded from, so the asserts can tell which
     * icon is shown.
     */
    private int icon(View view)
    {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recordingGoesOnFromItsLengthPlaysAndIsDeleted() throws Exception
    {
        editor.open(new Intent("com.pelrofen.note.NEW"));
        editor.click(R.id.imageView_voice);
        assertTrue(editor.fragment.popupManager.getPopup(5).isShowing());
        // Opening the voice popup makes tool 4 current. The play control stays hidden until a
        // recording exists.
        assertEquals(4, editor.fragment.toolGroup.getCurrentToolId());
        assertEquals(View.GONE, popup(R.id.tool_record_play).getVisibility());
        // This records for 2 s, pauses through 5 s that must not count, resumes for 1 s and stops.
        // That gives 2000 + 1000 = 3000 ms, within 250 ms, shown as "00:03".
        tap(R.id.tool_record_start, 2000);
        assertEquals(R.drawable.ic_stop, icon(popup(R.id.tool_record_start)));
        assertEquals(R.drawable.ic_pause, icon(popup(R.id.tool_record_play)));
        String voice = editor.fragment.voicePath;
        // The page keeps only the file name of the recording, not its full path.
        assertEquals(new File(voice).getName(), editor.fragment.page.getVoicePath());
        tap(R.id.tool_record_play, 5000);
        assertEquals(R.drawable.ic_record_start, icon(popup(R.id.tool_record_play)));
        tap(R.id.tool_record_play, 1000);
        tap(R.id.tool_record_start, 0);
        assertEquals(3000, editor.fragment.voiceDuration, 250);
        assertEquals("00:03", ((TextView) popup(R.id.tool_record_time)).getText().toString());
        assertEquals(View.VISIBLE, popup(R.id.tool_delete_record).getVisibility());

        // A second 2 s recording adds to the first: 3000 + 2000 = 5000 ms.
        tap(R.id.tool_record_start, 2000);
        tap(R.id.tool_record_start, 0);
        assertEquals(5000, editor.fragment.voiceDuration, 250);

        // Gives the media player a 5000 ms length for the voice file, since the file holds no real
        // audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(5000, 0));
        tap(R.id.tool_record_play, 1000);
        assertEquals(R.drawable.ic_pause, icon(popup(R.id.tool_record_play)));
        // Tapping play while playing pauses, and the icon turns back to play. Two 1 s stretches of
        // playback then show "00:02".
        tap(R.id.tool_record_play, 0);
        assertEquals(R.drawable.ic_play, icon(popup(R.id.tool_record_play)));
        tap(R.id.tool_record_play, 1000);
        tap(R.id.tool_record_start, 0);
        assertEquals("00:02", ((TextView) popup(R.id.tool_record_time)).getText().toString());

        // The file is created so that deleting has a real file to remove. The positive dialog
        // button confirms the delete.
        new File(voice).createNewFile();
        tap(R.id.tool_delete_record, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.fragment.page.getVoicePath());
        assertFalse(new File(voice).exists());
        assertEquals(View.GONE, popup(R.id.tool_record_play).getVisibility());
    }

    @Test
    public void aPageLeftWhileRecordingKeepsItsVoiceThroughSaveAndOpen() throws Exception
    {
        editor.open(new Intent("com.pelrofen.note.NEW"));
        editor.click(R.id.imageView_voice);
        // After 1 s of recording, saving instance state moves the voice into the note's resource
        // folder under the same file name, and voicePath follows it.
        tap(R.id.tool_record_start, 1000);
        String voice = editor.fragment.voicePath;
        new File(voice).createNewFile();
        editor.controller.saveInstanceState(new Bundle());
        EditorRule.settle();
        assertEquals(NotePaths.getResourceDir(editor.fragment.note.getPath()) + "/" + new File(voice).getName(),
            editor.fragment.voicePath);
        assertTrue(new File(editor.fragment.voicePath).exists());
        tap(R.id.tool_record_start, 1000);
        assertTrue(editor.fragment.recorder.isRecording());
        // Leaving the page while recording drops the recorder and sets the toolbar button back to
        // the plain voice icon.
        editor.click(R.id.next_page);
        assertNull(editor.fragment.recorder);
        ImageView button = (ImageView) editor.activity.findViewById(R.id.imageView_voice);
        assertEquals(R.drawable.toolbar_voice, icon(button));
        editor.click(R.id.page_indicator);
        View first = editor.fragment.pageAdapter.getView(0, null, editor.fragment.pageList);
        // The record marker on the first page's list item goes back to page 0 and opens the voice
        // popup with play visible. The toolbar shows the have-record icon.
        first.findViewById(R.id.page_record).performClick();
        EditorRule.settle();
        assertEquals(0, editor.fragment.note.getCurrentIndex());
        assertEquals(R.drawable.toolbar_have_record, icon(button));
        assertTrue(editor.fragment.popupManager.getPopup(5).isShowing());
        assertEquals(View.VISIBLE, popup(R.id.tool_record_play).getVisibility());
        editor.fragment.note.save();
        // After save and reopen, the first page keeps the same file name, and the file is in the
        // reopened note's resource folder.
        Note opened = NoteEngine.open(editor.fragment.note.getPath());
        String kept = opened.getPage(0).getVoicePath();
        assertEquals(new File(voice).getName(), kept);
        assertTrue(new File(NotePaths.getResourceDir(opened.getPath()), kept).exists());
    }

    /** A microphone that can't be opened. */
    @Implements(MediaRecorder.class)
    public static class BrokenMicrophone extends ShadowMediaRecorder
    {
        /**
         * Failing in prepare makes a start fail. The editor then shows the record-error toast and
         * leaves voicePath null.
         */
        @Implementation
        @Override
        protected void prepare()
        {
            throw new IllegalStateException("no microphone");
        }
    }

    @Test
    @Config(shadows = BrokenMicrophone.class)
    public void aFailedStartShowsTheRecordError()
    {
        editor.open(new Intent("com.pelrofen.note.NEW"));
        editor.click(R.id.imageView_voice);
        tap(R.id.tool_record_start, 0);
        assertEquals(editor.activity.getString(R.string.a_msg_record_error), ShadowToast.getTextOfLatestToast());
        assertNull(editor.fragment.voicePath);
    }
}
