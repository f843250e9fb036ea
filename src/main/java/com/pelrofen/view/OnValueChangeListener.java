package com.pelrofen.view;

/**
 * Receives the old and the new value. ColorPickListener ignores the old one.
 */
public interface OnValueChangeListener {
    void onValueChanged(int oldValue, int newValue);
}
