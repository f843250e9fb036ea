/*
 * Forwards adapter data events to a HorizontalListView: a change marks its data as changed, an
 * invalidation resets it, and both request a new layout.
 */
package com.pelrofen.view;

import android.database.DataSetObserver;

class HorizontalListObserver extends DataSetObserver {
    final HorizontalListView listView;

    HorizontalListObserver(HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
    }

    public void onChanged() {
        this.listView.dataChanged = true;
        this.listView.requestLayout();
    }

    public void onInvalidated() {
        this.listView.reset();
        this.listView.requestLayout();
    }
}
