package com.pelrofen.notes.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list of pages shown as items: one of them selected (by item id), and an editing mode in which
 * the items show that they can be moved.
 */
public abstract class BasePageAdapter<T> extends BaseAdapter
{
    protected final Context context;
    protected List<T> items;
    protected long selectedItemId = -1;
    protected int displayMode;
    protected boolean editing;

    protected BasePageAdapter(Context context, List<T> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public T getItem(int position)
    {
        return items.get(position);
    }

    /** How the items are shown: the page manager sets 2, thumbnails with their page numbers. */
    public void setDisplayMode(int displayMode)
    {
        this.displayMode = displayMode;
    }

    /** The item with this id shows selected. */
    public void setSelectedItemId(long id)
    {
        selectedItemId = id;
        notifyDataSetChanged();
    }

    public boolean isEditing()
    {
        return editing;
    }

    public void startEditing()
    {
        editing = true;
        notifyDataSetChanged();
    }

    public void finishEditing()
    {
        editing = false;
        notifyDataSetChanged();
    }
}
