/*
 * Passes the voice player's callbacks to the voice popup's views. Time updates rewrite the time
 * label. When playback ends, both buttons go back to their idle icons and the label shows the
 * voice's full length.
 */
package com.pelrofen.notes.fragment;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.notes.R;
import com.pelrofen.util.CommonUtil;
import com.pelrofen.util.PlayerController;

/**
 * Shows the recorder's time in the voice popup, and resets its buttons when playback ends.
 */
class RecorderListener implements PlayerController.PlayerListener {
    private final EditNoteFragment fragment;
    private final ViewGroup popup;

    RecorderListener(EditNoteFragment fragment, ViewGroup popup) {
        this.fragment = fragment;
        this.popup = popup;
    }

    @Override
    public void onTimeChanged(int millis) {
        ((TextView) popup.findViewById(R.id.tool_record_time)).setText(CommonUtil.formatDuration(millis, false));
    }

    @Override
    public void onPlayCompleted() {
        ((ImageView) popup.findViewById(R.id.tool_record_play)).setImageResource(R.drawable.ic_play);
        ((ImageView) popup.findViewById(R.id.tool_record_start)).setImageResource(R.drawable.ic_record_start);
        // This shows the whole length, not the position reached. For example, 75000 ms reads
        // "01:15".
        onTimeChanged(fragment.voiceDuration);
    }
}
