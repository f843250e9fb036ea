package com.pelrofen.note.engine.model;

/**
 * Told by a note when its current page changes.
 */
public interface NoteListener
{
    /** lastPos is -1 when no page was current before. */
    void onPageChanged(int lastPos, int currentPos, int total);
}
