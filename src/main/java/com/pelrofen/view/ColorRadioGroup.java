/*
 * Radio group of pen colour buttons that maps each button id to a colour resource value and
 * reports selection changes to registered listeners as an old and new colour pair. selectColor
 * goes the other way, from a colour back to the button that carries it.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.pelrofen.notes.R;

import java.util.ArrayList;

public class ColorRadioGroup extends FixedRadioGroup
{
    
    private ArrayList<OnValueChangeListener> colorListeners = new ArrayList<OnValueChangeListener>();
    /**
     * Keys are the nine popup colour button ids. SparseArray keeps them sorted by id, so index 0
     * holds the colour with the smallest id, not necessarily the first one put.
     */
    private SparseArray<Integer> colorMap;
    
    public ColorRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initColorMap();
    }
    
    private void initColorMap()
    {
        colorMap = new SparseArray<Integer>();
        colorMap.put(R.id.popup_color_black, getResources().getColor(R.color.pen_color_black));
        colorMap.put(R.id.popup_color_blue, getResources().getColor(R.color.pen_color_blue));
        colorMap.put(R.id.popup_color_green, getResources().getColor(R.color.pen_color_green));
        colorMap.put(R.id.popup_color_purple, getResources().getColor(R.color.pen_color_purple));
        colorMap.put(R.id.popup_color_red, getResources().getColor(R.color.pen_color_red));
        colorMap.put(R.id.popup_color_yellow, getResources().getColor(R.color.pen_color_yellow));
        colorMap.put(R.id.popup_color_orange, getResources().getColor(R.color.pen_color_orange));
        colorMap.put(R.id.popup_color_grey, getResources().getColor(R.color.pen_color_grey));
        colorMap.put(R.id.popup_color_white, getResources().getColor(R.color.pen_color_white));
    }
    
    @Override
    protected void onSelectionChanged(int id)
    {
        // The id returned by selectId is used as the previous selection. An id of zero or below on
        // either side falls back to the colour at index 0 instead of a map lookup.
        int oldId = selectId(id);
        notifyColorChanged(oldId>0 ? colorMap.get(oldId).intValue():colorMap.valueAt(0).intValue(),
                        id>0 ? colorMap.get(id).intValue():colorMap.valueAt(0).intValue());
    }
    
    private void notifyColorChanged(int oldColor, int newColor)
    {
        for(OnValueChangeListener listener:colorListeners)
        {
            listener.onValueChanged(oldColor, newColor);
        }
    }
    
    public void addColorListener(OnValueChangeListener listener)
    {
        colorListeners.add(listener);
    }
    
    /**
     * Returns true after selecting the first button, in key order, whose colour equals color, and
     * returns false without touching the selection when none matches. The Integer from valueAt is
     * unboxed for the comparison, so values are compared, not references.
     */
    public boolean selectColor(int color)
    {
        for(int i=0; i<colorMap.size(); i++)
        {   
            if(colorMap.valueAt(i) == color)
            {
                selectId(colorMap.keyAt(i));
                return true;
            }
        }
        return false;
    }
    
    
}
