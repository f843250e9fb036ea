package com.pelrofen.note.engine.callback;

/**
 * Told by the drawing surface when an element of the page is selected or the selection ends.
 */
public interface ElementCallback
{
    /** isText is true when the selected element is a text. */
    void onSelectionChanged(boolean hasSelection, boolean isText);
}
