/*
 * Text editor control panel that binds a size seek bar, a colour radio group and a shadow toggle
 * to the inherited textSize, textColor and text style. It restores the last size, colour and
 * shadow from the pen_setting preferences when inflated and writes them back when detached from
 * the window. Seek bar progress runs from 0 to 100 across the range from minTextSize to
 * maxTextSize, which the constructor reads from dimensions before inflation finishes.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrofen.note.engine.EngineUtils;
import com.pelrofen.note.engine.view.TextEditorControl;
import com.pelrofen.note.engine.view.TextStyle;
import com.pelrofen.notes.R;

public class CustomTextControl extends TextEditorControl
{
    TextView sizeIndicator;
    ImageView shadowButton;
    
    private SeekBar sizeSeekBar;
    private ColorRadioGroup colorGroup;
    
    
    public CustomTextControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        minTextSize = getResources().getDimensionPixelSize(R.dimen.texteditor_min_textsize);
        maxTextSize = getResources().getDimensionPixelSize(R.dimen.texteditor_max_textsize);
    }
    
    @Override
    protected void onFinishInflate()
    {
        // On first use the defaults are black colour, the minimum size and no shadow.
        SharedPreferences pref = getContext().getSharedPreferences("pen_setting", Context.MODE_PRIVATE);
        textColor = pref.getInt("textbox_color", getResources().getColor(R.color.pen_color_black));
        textSize = pref.getInt("textbox_size", minTextSize);
        
        // The inflated layout is expected to contain these four views, with a ColorRadioGroup
        // under text_color.
        sizeIndicator = (TextView) findViewById(R.id.textsize_indicator);
        sizeIndicator.setText(textSize + "");
        sizeSeekBar = (SeekBar) findViewById(R.id.textsize_control);
        colorGroup = (ColorRadioGroup) findViewById(R.id.text_color);
        shadowButton = (ImageView) findViewById(R.id.textshadow_control);
        
        // Maps size linearly onto 0 to 100: with min 12, max 36 and size 24, progress is 100 * 12
        // / 24 = 50. maxTextSize must exceed minTextSize to avoid dividing by zero.
        sizeSeekBar.setProgress(100*(textSize-minTextSize)/(maxTextSize-minTextSize));
        sizeSeekBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this));
        
        colorGroup.addColorListener(new ColorPickListener(this));
        // Selecting by colour keeps the radio group in step with the restored value. A colour that
        // no button carries leaves the selection unchanged.
        colorGroup.selectColor(textColor);
        
        shadowButton.setSelected(pref.getBoolean("textbox_shadow", false));
        shadowButton.setOnClickListener(new ToggleClickListener(this));
    }
    
    @Override
    public void resetControls()
    {
        // Progress 0 corresponds to minTextSize.
        colorGroup.selectId(R.id.popup_color_black);
        sizeSeekBar.setProgress(0);
        shadowButton.setSelected(false);
    }
    
    @Override
    public void updateTextSize(int size)
    {
        super.updateTextSize(size);
        // The size is read back from textSize after the superclass handles it, so the bar reflects
        // whatever value the superclass stored.
        int progress = (textSize-minTextSize)*100/(maxTextSize-minTextSize);
        sizeSeekBar.setProgress(progress);
    }

    
    @Override
    public void setTextSize(int size)
    {
        super.setTextSize(size);
        int progress = (textSize-minTextSize)*100/(maxTextSize-minTextSize);
        sizeSeekBar.setProgress(progress);
    }

    @Override
    public void setTextColor(int color)
    {
        // Only black, white and grey move the radio selection; any other colour leaves the group
        // as it is, and textColor is not assigned here.
        if(color == getResources().getColor(R.color.pen_color_black))
            colorGroup.selectId(R.id.popup_color_black);
        else if(color == getResources().getColor(R.color.pen_color_white))
            colorGroup.selectId(R.id.popup_color_white);
        else if(color == getResources().getColor(R.color.pen_color_grey))
            colorGroup.selectId(R.id.popup_color_grey);
    }
    
    @Override
    public void setTextShadow(boolean shadow)
    {
        shadowButton.setSelected(shadow);
    }
    
    @Override
    public void applyTextStyle(TextStyle style)
    {
        super.applyTextStyle(style);
        textStyle.setSize(textSize);
        textStyle.setColor(textColor);
        // The shadow radius is a sixth of the text size by integer division, so size 24 gives 4
        // and sizes below 6 give 0. The shadow colour is derived from the text colour, with zero
        // offset.
        textStyle.setShadow(shadowButton.isSelected(), EngineUtils.shadowColorOf(textColor), 0, 0, textSize/6);
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        saveSettings();
        super.onDetachedFromWindow();
    }

    /**
     * commit writes synchronously, so the values are stored before detaching continues. These are
     * the same keys read in onFinishInflate.
     */
    private void saveSettings()
    {
        SharedPreferences pref = getContext().getSharedPreferences("pen_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("textbox_size", textSize);
        edit.putInt("textbox_color", textColor);
        edit.putBoolean("textbox_shadow", shadowButton.isSelected());
        edit.commit();
    }

}
