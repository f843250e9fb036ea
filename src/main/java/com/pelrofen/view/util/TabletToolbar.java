package com.pelrofen.view.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrofen.note.engine.view.DrawViewGroup;
import com.pelrofen.notes.R;

/**
 * On large screens the editor holds a toolbar of its own, beside the page: paper, undo, redo and
 * OK buttons; along the right edge in landscape, along the top in portrait.
 */
public class TabletToolbar implements View.OnClickListener {
    private final View bar;
    private DrawViewGroup.OnToolbarActionListener listener;

    /** Puts the bar into the editor's layout (a RelativeLayout) and the canvas beside it. */
    public TabletToolbar(Activity activity, ViewGroup root, boolean landscape) {
        bar = LayoutInflater.from(activity).inflate(R.layout.tablet_toolbar, root, false);
        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        RelativeLayout.LayoutParams canvasParams = (RelativeLayout.LayoutParams) root
                .findViewById(R.id.drawViewGroup).getLayoutParams();
        // once the bar is hidden, the canvas takes its place
        canvasParams.alignWithParent = true;
        if (landscape) {
            ((LinearLayout) bar).setOrientation(LinearLayout.VERTICAL);
            barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            canvasParams.addRule(RelativeLayout.LEFT_OF, R.id.tablet_toolbar);
        } else {
            barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            canvasParams.addRule(RelativeLayout.BELOW, R.id.tablet_toolbar);
        }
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
