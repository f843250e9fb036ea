/*
 * Sends the user from the update dialog to the app's store listing, built from its package name.
 * The activity closes whether or not a store could open it.
 */
package com.pelrofen.notes.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelrofen.util.CommonUtil;

/**
 * Update of the scanner version dialog: opens the app's page in the store, then closes.
 */
class UpdateClickListener implements DialogInterface.OnClickListener {
    private final EditNoteFragment fragment;

    UpdateClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + fragment.activity.getPackageName()));
        try {
            fragment.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles market links; only a warning is logged.
            CommonUtil.logWarn("EditNoteFragment", "no store: " + e.getMessage());
        }
        // Runs after either outcome, so the editor never stays open.
        fragment.activity.finish();
    }
}
