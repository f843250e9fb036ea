package com.pelrofen.note.engine.tool;

/**
 * Told by the ToolGroup when another tool is selected, with the ids of both tools.
 */
public interface ToolChangeListener
{
    void onToolChanged(int oldTool, int newTool);
}
