package com.pelrofen.note.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The text editor of the drawing surface: the box the text is typed in, above the controls of its
 * size (between minTextSize and maxTextSize), colour and shadow, which a subclass supplies and
 * which tell the listener of each change.
 */
public abstract class TextEditorControl extends LinearLayout
{
    /** Told the style as the editor's controls change it. */
    public interface OnTextStyleChangeListener
    {
        void onTextSizeChanged(int size);

        void onTextColorChanged(int color);

        void onShadowChanged(boolean shadow, int color, float dx, float dy, float radius);
    }

    public int textColor;
    public int textSize;
    public int minTextSize;
    public int maxTextSize;
    public OnTextStyleChangeListener listener;
    /** The style that applyTextStyle last filled. */
    protected TextStyle textStyle;
    final EditText editBox;

    public TextEditorControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        editBox = new EditText(context);
        addView(editBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Back to the default style. */
    public abstract void resetControls();

    public void updateTextSize(int size)
    {
        textSize = size;
    }

    public void setTextSize(int size)
    {
        textSize = size;
    }

    /** Shows the colour on the controls. */
    public abstract void setTextColor(int color);

    public abstract void setTextShadow(boolean shadow);

    /** Gives the style the editor's size, colour and shadow. */
    public void applyTextStyle(TextStyle style)
    {
        textStyle = style;
    }
}
