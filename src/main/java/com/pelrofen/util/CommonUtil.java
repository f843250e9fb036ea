package com.pelrofen.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * Shared helpers of the app: logging under the app's tags, files, durations, picture Uris.
 */
public class CommonUtil
{
    public static void logDebug(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg)
    {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg)
    {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }

    /** Deletes the directory with everything in it; a missing one is left as it is. */
    public static void deleteDirectory(String path)
    {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** "mm:ss" of a duration in milliseconds, with hours in front ("h:mm:ss") when withHours. */
    public static String formatDuration(long millis, boolean withHours)
    {
        long seconds = millis / 1000;
        if (withHours)
        {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The file path behind a file Uri, or the _data column of a content Uri; null when the Uri
     * resolves to no file.
     */
    public static String getPathFromUri(Context context, Uri uri)
    {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
        {
            Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, null, null, null);
            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                    {
                        return cursor.getString(0);
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static void setScreenOrientation(Activity activity, int orientation)
    {
        activity.setRequestedOrientation(orientation);
    }
}
