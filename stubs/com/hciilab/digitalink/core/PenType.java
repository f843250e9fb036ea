package com.hciilab.digitalink.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pen type table of the outside ink library, which is not available: the width
 * range of each pen type (1 mark, 2 eraser, 3 highlight, 4 ball, 5 quill, 6 brush) and the
 * listeners of range changes. Written from its callers in this app.
 */
public class PenType
{
    /** Per pen type 1..6: the widest and the thinnest width, in pixels. */
    private static final float[][] RANGES = {{12, 2}, {60, 10}, {40, 10}, {6, 1}, {10, 2}, {24, 4}};

    private static final List<OnPenRangeChangeListener> listeners = new ArrayList<OnPenRangeChangeListener>();

    /** Told when the width range of a pen type changes. */
    public interface OnPenRangeChangeListener
    {
        void onPenRangeChanged(int penType);
    }

    /**
     * Puts the widest width of the pen type into range[0] and the thinnest into range[1]. An
     * unknown type gets the range of type 1.
     */
    public static void getPenWidthRange(int penType, float[] range)
    {
        float[] r = RANGES[penType >= 1 && penType <= RANGES.length ? penType - 1 : 0];
        range[0] = r[0];
        range[1] = r[1];
    }

    public static void registerOnPenRangeChangeListener(OnPenRangeChangeListener listener)
    {
        listeners.add(listener);
    }

    public static void unregisterOnPenRangeChangeListener(OnPenRangeChangeListener listener)
    {
        listeners.remove(listener);
    }
}
