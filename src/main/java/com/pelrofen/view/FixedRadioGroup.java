package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A radio group of the CompoundButtons that are its direct children: checking one unchecks the
 * one checked before. A user's check goes through onSelectionChanged, a call of selectId does not.
 */
public class FixedRadioGroup extends LinearLayout {
    int checkedId = -1;
    boolean ignoreCheckChange = false;
    final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CheckedChangeListener(this);
    private final HierarchyChangeListener hierarchyListener = new HierarchyChangeListener(this);

    public FixedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnHierarchyChangeListener(this.hierarchyListener);
    }

    void setCheckedFitly(int id, boolean checked) {
        View view = findViewById(id);
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        }
    }

    /** A button was checked by the user. */
    void updateChecked(int id) {
        onSelectionChanged(id);
    }

    protected void onSelectionChanged(int id) {
        selectId(id);
    }

    /**
     * Checks the button of id (-1 for none) and unchecks the one before; returns the id checked
     * before.
     */
    public int selectId(int id) {
        int oldId = this.checkedId;
        if (id != oldId) {
            this.ignoreCheckChange = true;
            if (oldId != -1) {
                setCheckedFitly(oldId, false);
            }
            if (id != -1) {
                setCheckedFitly(id, true);
            }
            this.ignoreCheckChange = false;
            this.checkedId = id;
        }
        return oldId;
    }
}
