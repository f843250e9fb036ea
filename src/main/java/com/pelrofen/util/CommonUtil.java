package com.pelrofen.util;

import android.util.Log;

/**
 * Shared helpers of the app: logging under the app's tags.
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
}
