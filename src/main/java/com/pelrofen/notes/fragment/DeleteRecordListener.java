/*
 * When delete is picked in the voice dialog, any recorder the fragment still holds is stopped and
 * dropped, the voice file is removed from disk, and the page's voice reference and the fragment's
 * voice path and duration are cleared. The popup and the toolbar icon then go back to how they
 * look with no recording.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.note.engine.NoteEngine;
import com.pelrofen.notes.R;
import com.pelrofen.util.CommonUtil;

import java.io.File;

/**
 * Delete of the voice dialog: the page's voice file and its reference go, and the voice popup is
 * reset.
 */
class DeleteRecordListener implements DialogInterface.OnClickListener {
    private final EditNoteFragment fragment;
    private final ViewGroup popup;

    DeleteRecordListener(EditNoteFragment fragment, ViewGroup popup) {
        this.fragment = fragment;
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Playback and recording are both stopped before the file below is deleted, and the
        // recorder is released so a later recording needs a new one.
        if (fragment.recorder != null) {
            fragment.recorder.stopPlay();
            fragment.recorder.stopRecord();
            fragment.recorder = null;
        }
        if (fragment.voicePath != null) {
            new File(fragment.voicePath).delete();
        }
        NoteEngine.setVoice(fragment.page, null);
        fragment.voicePath = null;
        fragment.voiceDuration = 0;
        // With no recording left, play and delete are hidden, and the timer shows a zero duration.
        popup.findViewById(R.id.tool_record_play).setVisibility(View.GONE);
        popup.findViewById(R.id.tool_delete_record).setVisibility(View.GONE);
        ((ImageView) popup.findViewById(R.id.tool_record_start)).setImageResource(R.drawable.ic_record_start);
        ((TextView) popup.findViewById(R.id.tool_record_time)).setText(CommonUtil.formatDuration(0, false));
        if (fragment.toolbarContainer != null) {
            ((ImageView) fragment.toolbarContainer.findViewById(R.id.imageView_voice))
                    .setImageResource(R.drawable.toolbar_voice);
        }
    }
}
