/*
 * Handler that calls the drawer's doAnimation for each message whose what is 1000, on the thread
 * of the looper it was created on. Messages with any other code are ignored.
 */
package com.pelrofen.view;

import android.os.Handler;
import android.os.Message;

public class DrawerHandler extends Handler
{
    final MultiDirectionSlidingDrawer drawer;
    
    protected DrawerHandler(final MultiDirectionSlidingDrawer drawer) {
        this.drawer = drawer;
    }
    
    public void handleMessage(final Message message) {
        switch (message.what) {
            case 1000: {
                this.drawer.doAnimation();
                break;
            }
        }
    }
}
