/*
 * Declares two no-argument callbacks, onOpened and onClosed, for implementers to handle.
 */
package com.pelrofen.view;

public interface DrawerEventListener
{
    void onOpened();
    
    void onClosed();
}
