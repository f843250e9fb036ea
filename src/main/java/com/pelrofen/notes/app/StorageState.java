package com.pelrofen.notes.app;

/**
 * Process-wide low-space flags for external and internal storage. StorageUtils sets them after
 * each check and reads them back.
 */
public class StorageState
{
    private static boolean externalSpaceLow;
    private static boolean internalSpaceLow;

    public static boolean isExternalSpaceLow()
    {
        return externalSpaceLow;
    }

    public static void setExternalSpaceLow(boolean low)
    {
        externalSpaceLow = low;
    }

    public static boolean isInternalSpaceLow()
    {
        return internalSpaceLow;
    }

    public static void setInternalSpaceLow(boolean low)
    {
        internalSpaceLow = low;
    }
}
