package com.pelrofen.notes.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.graphics.TextElement;

import java.util.List;

/**
 * The editor's UI handler: the load thread reports here what it has done (saved, busy, text
 * added, slow page load), and the views change on the UI thread.
 */
class EditHandler extends Handler {
    /** The editor's dialog ids (its DIALOG_PROGRESS and DIALOG_SAVING). */
    static final int DIALOG_PROGRESS = 101;
    static final int DIALOG_SAVING = 102;
    private final EditNoteFragment fragment;

    EditHandler(EditNoteFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1002:
                // saved: the scanner gets its result, a note goes to the main screen
                fragment.dismissDialog(DIALOG_SAVING);
                if (fragment.fromScanner) {
                    fragment.activity.setResult(Activity.RESULT_OK);
                    fragment.activity.finish();
                } else {
                    fragment.openMainScreen();
                }
                break;
            case 1003:
                // saved, then leave edit mode: back to the screen the note was opened from, or to
                // the main screen that lists a note made here
                fragment.dismissDialog(DIALOG_SAVING);
                if (fragment.editMode) {
                    fragment.closeFragment();
                } else {
                    fragment.openMainScreen();
                }
                break;
            case 1004:
                // saved, then back
                fragment.dismissDialog(DIALOG_SAVING);
                fragment.closeFragment();
                break;
            case 1006:
            case 1007:
            case 1013:
                fragment.showProgress();
                break;
            case 1009: {
                // the text just added becomes the selection
                List<GraphicsElement> texts = fragment.page.getElements(TextElement.class);
                if (!texts.isEmpty()) {
                    fragment.drawView.selectElement(texts.get(texts.size() - 1));
                }
                fragment.hideProgress();
                break;
            }
            default:
                break;
        }
    }
}
