package com.pelrofen.view;

/**
 * Receives the value chosen at a position. ColorPickListener ignores the position.
 */
public interface OnValueChangeListener {
    void onValueChanged(int position, int value);
}
