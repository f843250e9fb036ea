/*
 * Stand-in for the pen device's event library (see SPenEventLibrary): told when the pen is taken
 * out of the device or put back.
 */
package com.samsung.spen.lib.input;

public interface SPenDetachmentListener
{
    void onSPenDetached(boolean detached);
}
