package com.pelrofen.note.stats;

import com.pelrofen.util.CommonUtil;

/**
 * Usage statistics: each user action is logged under its numeric code.
 */
public class ActionStats
{
    public static void record(int code)
    {
        CommonUtil.logDebug("ActionStats", "action " + code);
    }
}
