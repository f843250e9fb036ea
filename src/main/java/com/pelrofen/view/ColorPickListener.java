package com.pelrofen.view;

import com.pelrofen.note.engine.EngineUtils;

class ColorPickListener implements OnValueChangeListener {
    final CustomTextControl control;

    ColorPickListener(CustomTextControl customTextControl) {
        this.control = customTextControl;
    }

    /**
     * The old colour is ignored. The shadow is re-sent because its colour is derived from the text
     * colour.
     */
    public void onValueChanged(int oldColor, int newColor) {
        this.control.textColor = newColor;
        if (this.control.listener != null) {
            this.control.listener.onTextColorChanged(newColor);
            this.control.listener.onShadowChanged(this.control.shadowButton.isSelected(), EngineUtils.shadowColorOf(this.control.textColor), 0.0f, 0.0f, this.control.textSize / 6);
        }
    }
}
