package com.pelrofen.view.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrofen.note.engine.view.DrawViewGroup;
import com.pelrofen.notes.R;

/**
 * On large screens the editor holds a toolbar of its own, beside the page: paper, undo, redo and
 * OK buttons; along the right edge in landscape, along the top in portrait.
 */
public class TabletToolbar implements View.OnClickListener {
    private final View bar;
    private DrawViewGroup.OnToolbarActionListener listener;

    public TabletToolbar(Activity activity, ViewGroup root, boolean landscape) {
        bar = View.inflate(activity, R.layout.tablet_toolbar, null);
        ((LinearLayout) bar).setOrientation(landscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        root.addView(bar);
        bar.findViewById(R.id.imageView_undo).setOnClickListener(this);
        bar.findViewById(R.id.imageView_redo).setOnClickListener(this);
    }

    public View findButton(int id) {
        return bar.findViewById(id);
    }

    /** Told of the undo and redo buttons. */
    public void setToolbarActionListener(DrawViewGroup.OnToolbarActionListener listener) {
        this.listener = listener;
    }

    public void hide() {
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onToolbarAction(v.getId(), v, null);
        }
    }
}
