/*
 * Callback receiving a FixedRadioGroup and the id it reports as checked.
 */
package com.pelrofen.view;

public interface OnGroupCheckListener {
    void onGroupChecked(FixedRadioGroup fixedRadioGroup, int checkedId);
}
