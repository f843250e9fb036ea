/*
 * Declares one no-argument callback, onStateChanged, which passes no state to implementers.
 */
package com.pelrofen.view;

public interface DrawerStateListener
{
    void onStateChanged();
}
