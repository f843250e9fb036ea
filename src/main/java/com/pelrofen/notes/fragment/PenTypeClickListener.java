/*
 * Handles a tap in a popup's pen type list: the adapter marks the picked row, the editor receives
 * that row's pen type along with the popup's content view, and only then does the popup close.
 */
package com.pelrofen.notes.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.pelrofen.notes.adapter.PenTypeAdapter;

/**
 * A pen type picked in the scanner's pen list: the pen takes it and the popup closes.
 */
class PenTypeClickListener implements AdapterView.OnItemClickListener {
    private final EditNoteFragment fragment;
    private final PenTypeAdapter adapter;
    private final PopupWindow window;

    PenTypeClickListener(EditNoteFragment fragment, PenTypeAdapter adapter, PopupWindow window) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.window = window;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is marked before the editor is called, so the list already shows the choice.
        adapter.setSelectedPosition(position);
        fragment.onToolbarClicked(-2, adapter.getPenType(position), (ViewGroup) window.getContentView());
        window.dismiss();
    }
}
