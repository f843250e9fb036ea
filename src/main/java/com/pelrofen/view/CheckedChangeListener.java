/*
 * Turns a child button's check into a call to the FixedRadioGroup's updateChecked with that
 * button's id. The group's ignoreCheckChange flag stays set during the call, so any check changes
 * raised inside it are skipped. Unchecks do nothing.
 */
package com.pelrofen.view;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final FixedRadioGroup group;

    CheckedChangeListener(FixedRadioGroup fixedRadioGroup) {
        this.group = fixedRadioGroup;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!this.group.ignoreCheckChange) {
            this.group.ignoreCheckChange = true;
            if (isChecked) {
                this.group.updateChecked(compoundButton.getId());
            }
            this.group.ignoreCheckChange = false;
        }
    }
}
