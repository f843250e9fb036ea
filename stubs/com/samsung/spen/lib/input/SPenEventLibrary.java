/*
 * Stand-in for the pen device's event library, which can't be had here (no pen device exists).
 * It keeps the listeners the app registers; with no device, no event ever reaches them.
 */
package com.samsung.spen.lib.input;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class SPenEventLibrary
{
    private final Map<Context, SPenDetachmentListener> detachmentListeners =
        new HashMap<Context, SPenDetachmentListener>();
    private final Map<View, SPenHoverListener> hoverListeners = new HashMap<View, SPenHoverListener>();

    public void registerSPenDetachmentListener(Context context, SPenDetachmentListener listener)
    {
        detachmentListeners.put(context, listener);
    }

    public void unregisterSPenDetachmentListener(Context context)
    {
        detachmentListeners.remove(context);
    }

    /** A null listener removes the view's one. */
    public void setSPenHoverListener(View view, SPenHoverListener listener)
    {
        if (listener == null)
        {
            hoverListeners.remove(view);
        }
        else
        {
            hoverListeners.put(view, listener);
        }
    }
}
