package com.pelrofen.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device's screen.
 */
public class DeviceUtil
{
    /** Large and extra-large screens are tablets: they get the toolbar inside the editor. */
    public static boolean isTablet(Context context)
    {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Large screens are taken to prefer landscape. */
    public static boolean prefersLandscape(Context context)
    {
        return isTablet(context);
    }
}
