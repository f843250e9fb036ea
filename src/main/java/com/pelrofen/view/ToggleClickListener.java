package com.pelrofen.view;

import android.view.View;

import com.pelrofen.note.engine.EngineUtils;

class ToggleClickListener implements View.OnClickListener {
    final CustomTextControl control;

    ToggleClickListener(CustomTextControl customTextControl) {
        this.control = customTextControl;
    }

    /**
     * Flips the shadow button's selected state and reports the new state with the current text
     * colour and size.
     */
    public void onClick(View view) {
        boolean z;
        if (this.control.shadowButton.isSelected()) {
            z = false;
        } else {
            z = true;
        }
        this.control.shadowButton.setSelected(z);
        if (this.control.listener != null) {
            this.control.listener.onShadowChanged(z, EngineUtils.shadowColorOf(this.control.textColor), 0.0f, 0.0f, this.control.textSize / 6);
        }
    }
}
