package com.pelrofen.notes.fragment;

import android.widget.PopupWindow;

import com.pelrofen.notes.R;

/**
 * Closing the page manager while its pages are being rearranged ends that, as its edit button
 * does.
 */
class PageWindowDismissListener implements PopupWindow.OnDismissListener {
    private final EditNoteFragment fragment;

    PageWindowDismissListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        if (fragment.pageAdapter.isEditing()) {
            fragment.onBottombarClicked(fragment.managePopupView.findViewById(R.id.manage_edit));
        }
    }
}
