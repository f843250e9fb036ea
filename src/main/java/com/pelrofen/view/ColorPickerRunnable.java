/*
 * Holds a view and a color and, when run, passes that stored color to the view's setColor.
 */
package com.pelrofen.view;

class ColorPickerRunnable implements Runnable
{
    private final int color;
    final ColorPickerView view;
    
    ColorPickerRunnable(final ColorPickerView view, final int color) {
        this.view = view;
        this.color = color;
    }
    
    @Override
    public void run() {
        this.view.setColor(this.color);
    }
}
