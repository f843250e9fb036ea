package com.pelrofen.notes.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the app's dialogs.
 */
public class DialogFactory
{
    /**
     * A progress dialog with the message; style is ProgressDialog.STYLE_SPINNER (0) or
     * STYLE_HORIZONTAL (1).
     */
    public static ProgressDialog createProgressDialog(Context context, String message, boolean cancelable,
        int style)
    {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setProgressStyle(style);
        dialog.setIndeterminate(true);
        return dialog;
    }
}
