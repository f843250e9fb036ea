/*
 * Keeps the toolbar in step with the tool group. On each tool change, the new tool's button is
 * selected and the others are cleared, and the two line views show only for tool 2.
 */
package com.pelrofen.notes.fragment;

import android.view.View;

import com.pelrofen.note.engine.tool.ToolChangeListener;
import com.pelrofen.notes.R;

/**
 * The toolbar shows the selected tool; the line marks show only with the text tool.
 */
class ToolChangeHandler implements ToolChangeListener {
    /**
     * Indexed by tool id, so tool 3 maps to the erase button and tool 2 to the font button.
     */
    private static final int[] TOOL_BUTTONS = {R.id.imageView_pencil, 0, R.id.imageView_font, R.id.imageView_erase};
    private final EditNoteFragment fragment;

    ToolChangeHandler(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onToolChanged(int oldTool, int newTool) {
        // Skipped while no toolbar is inflated.
        if (fragment.toolbarContainer != null) {
            for (int tool = 0; tool < TOOL_BUTTONS.length; tool++) {
                View button = fragment.toolbarContainer.findViewById(TOOL_BUTTONS[tool]);
                if (button != null) {
                    button.setSelected(tool == newTool);
                }
            }
        }
        int lines = newTool == 2 ? View.VISIBLE : View.GONE;
        if (fragment.nextLineView != null) {
            fragment.nextLineView.setVisibility(lines);
            fragment.lineEnterView.setVisibility(lines);
        }
    }
}
