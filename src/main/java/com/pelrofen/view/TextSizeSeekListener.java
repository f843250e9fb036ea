/*
 * Turns seek bar progress into the CustomTextControl's text size and shows it in the size
 * indicator. It then reports the size and a shadow update to the control's listener, if one is
 * set.
 */
package com.pelrofen.view;

import android.widget.SeekBar;

import com.pelrofen.note.engine.EngineUtils;

class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CustomTextControl control;

    TextSizeSeekListener(CustomTextControl customTextControl) {
        this.control = customTextControl;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress 0..100 linearly onto minTextSize..maxTextSize, e.g. a range of 10..50 at progress
        // 25 gives 20.
        this.control.textSize = this.control.minTextSize + (((this.control.maxTextSize - this.control.minTextSize) * progress) / 100);
        this.control.sizeIndicator.setText(this.control.textSize + "");
        if (this.control.listener != null) {
            this.control.listener.onTextSizeChanged(this.control.textSize);
            // The shadow radius is textSize / 6, so each size change re-sends the shadow too, with
            // zero offsets and a colour derived from the text colour.
            this.control.listener.onShadowChanged(this.control.shadowButton.isSelected(), EngineUtils.shadowColorOf(this.control.textColor), 0.0f, 0.0f, this.control.textSize / 6);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
