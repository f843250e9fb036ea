package com.pelrofen.notes.fragment;

/**
 * The colour and the width (0..100 within the pen type's range) of one pen type.
 */
public class PenState {
    public int color;
    public int width;

    PenState(int color, int width) {
        this.color = color;
        this.width = width;
    }
}
