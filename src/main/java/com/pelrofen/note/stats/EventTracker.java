package com.pelrofen.note.stats;

import android.content.Context;

import com.pelrofen.util.CommonUtil;

/**
 * Usage analytics: each user action is logged with its category, action, label and value.
 */
public class EventTracker
{
    public static void trackEvent(Context context, String category, String action, String label, long value)
    {
        CommonUtil.logDebug("EventTracker", category + "|" + action + "|" + label + "|" + value);
    }
}
