/*
 * Flips the shadow button's selected state on each click and reports the new state to the
 * control's listener. The report uses a shadow colour derived from the text colour, zero offsets
 * and a radius of textSize / 6.
 */
package com.pelrofen.view;

import android.view.View;

import com.pelrofen.note.engine.EngineUtils;

class ToggleClickListener implements View.OnClickListener {
    final CustomTextControl control;

    ToggleClickListener(CustomTextControl customTextControl) {
        this.control = customTextControl;
    }

    public void onClick(View view) {
        boolean selected = !this.control.shadowButton.isSelected();
        this.control.shadowButton.setSelected(selected);
        if (this.control.listener != null) {
            this.control.listener.onShadowChanged(selected, EngineUtils.shadowColorOf(this.control.textColor), 0.0f, 0.0f, this.control.textSize / 6);
        }
    }
}
