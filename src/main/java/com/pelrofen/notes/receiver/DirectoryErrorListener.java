package com.pelrofen.notes.receiver;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK of the storage error dialog: without storage nothing can be saved, so the screen closes.
 */
public class DirectoryErrorListener implements DialogInterface.OnClickListener
{
    private final Activity activity;

    public DirectoryErrorListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.finish();
    }
}
