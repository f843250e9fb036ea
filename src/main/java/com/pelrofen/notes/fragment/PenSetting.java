/*
 * Values are read from the preferences once, at construction. The defaults are pen type 4, width
 * 30, eraser width 50 and the black pen colour. They are changed through the public fields and the
 * pen states, and written back only by save, which uses apply and so writes asynchronously.
 */
package com.pelrofen.notes.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.pelrofen.notes.R;

/**
 * The pen settings kept in the given preferences: the pen type, each pen type's colour and width,
 * and the eraser width (0..100).
 */
public class PenSetting {
    public int penType;
    public int eraserWidth;
    private final SparseArray<PenState> states = new SparseArray<>();

    PenSetting(SharedPreferences prefs, Context context) {
        int defaultColor = context.getResources().getColor(R.color.pen_color_black);
        penType = prefs.getInt("pen_type", 4);
        eraserWidth = prefs.getInt("eraser_width", 50);
        for (int type = 1; type <= 6; type++) {
            states.put(type, new PenState(prefs.getInt("pen_color_" + type, defaultColor),
                    prefs.getInt("pen_width_" + type, 30)));
        }
    }

    /**
     * Returns null if penType is outside 1..6, the only types loaded.
     */
    public PenState getPenState() {
        return states.get(penType);
    }

    void save(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit().putInt("pen_type", penType).putInt("eraser_width", eraserWidth);
        // Each of the six stored states is written under keys ending in its pen type, the same
        // keys the constructor reads.
        for (int i = 0; i < states.size(); i++) {
            editor.putInt("pen_color_" + states.keyAt(i), states.valueAt(i).color)
                    .putInt("pen_width_" + states.keyAt(i), states.valueAt(i).width);
        }
        editor.apply();
    }
}
