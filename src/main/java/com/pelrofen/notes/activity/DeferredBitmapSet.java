package com.pelrofen.notes.activity;

import android.view.ViewGroup;

import com.pelrofen.view.util.PopupManager;

/**
 * What the editor's host asks of the editor: the toolbar and its popups to work with, their
 * actions, and Back.
 */
public interface DeferredBitmapSet {
    void onToolbarClicked(int code, Object data, ViewGroup popup);

    void setToolbar(ViewGroup toolbar, PopupManager popupManager);

    /** True when the editor handled Back itself. */
    boolean handleBackPressed();
}
