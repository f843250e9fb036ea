/*
 * Hooks each CompoundButton added directly to a FixedRadioGroup into the group's check handling
 * and unhooks it on removal, then forwards every add and remove to an optional delegate. A child
 * without an id gets its hash code as id, so the group can refer to it. For a child whose id
 * matches the group's checkedId, setCheckedFitly is called with that id and true before the
 * listener is attached.
 */
package com.pelrofen.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
    final FixedRadioGroup group;
    ViewGroup.OnHierarchyChangeListener delegate;

    HierarchyChangeListener(FixedRadioGroup fixedRadioGroup) {
        this.group = fixedRadioGroup;
    }

    public void onChildViewAdded(View parent, View child) {
        if (parent == this.group && (child instanceof CompoundButton)) {
            if (child.getId() == View.NO_ID) {
                child.setId(child.hashCode());
            }
            if (child.getId() == this.group.checkedId) {
                this.group.setCheckedFitly(this.group.checkedId, true);
            }
            ((CompoundButton) child).setOnCheckedChangeListener(this.group.checkedChangeListener);
        }
        // The delegate hears about every child, including those the group ignores above.
        if (this.delegate != null) {
            this.delegate.onChildViewAdded(parent, child);
        }
    }

    public void onChildViewRemoved(View parent, View child) {
        if (parent == this.group && (child instanceof CompoundButton)) {
            ((CompoundButton) child).setOnCheckedChangeListener(null);
        }
        if (this.delegate != null) {
            this.delegate.onChildViewRemoved(parent, child);
        }
    }
}
