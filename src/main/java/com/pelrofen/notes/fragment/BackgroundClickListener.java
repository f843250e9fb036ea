package com.pelrofen.notes.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelrofen.view.util.SlidingPopupWindow;

/**
 * The paper button of the tablet toolbar: opens the paper popup beside it; closing the popup
 * reports it hidden, which gives back the tool used before.
 */
class BackgroundClickListener implements View.OnClickListener {
    private final EditNoteFragment fragment;

    BackgroundClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onToolbarClicked(v.getId(), null, null);
        final SlidingPopupWindow popup = (SlidingPopupWindow) fragment.popupManager.getPopup(6);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fragment.onToolbarClicked(-5, 6, (ViewGroup) popup.getContentView());
            }
        });
        popup.show(v);
        fragment.onToolbarClicked(-7, 6, (ViewGroup) popup.getContentView());
    }
}
