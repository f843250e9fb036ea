/*
 * Click listener that toggles a MultiDirectionSlidingDrawer. Clicks are ignored while its locked
 * flag is set; otherwise it animates the drawer closed when expanded and open when not.
 */
package com.pelrofen.view;

import android.view.View;

public class DrawerClickListener implements View.OnClickListener
{
    final MultiDirectionSlidingDrawer drawer;
    
    protected DrawerClickListener(final MultiDirectionSlidingDrawer drawer) {
        this.drawer = drawer;
    }
    
    public void onClick(final View view) {
        if (!this.drawer.locked) {
            if (this.drawer.expanded) {
                this.drawer.animateClose();
            }
            else {
                this.drawer.animateOpen();
            }
        }
    }
}
