package com.pelrofen.notes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrofen.notes.R;

/**
 * The pen types of the pen popup as icons (mark, highlight, ball, quill, brush); the scanner shows
 * only the first icons under its own pictures. The picked one shows selected.
 */
public class PenTypeAdapter extends BaseAdapter {
    private static final int[] PEN_TYPES = {1, 3, 4, 5, 6};
    private final Context context;
    private int[] icons = {R.drawable.toolbar_markpen, R.drawable.toolbar_highlight, R.drawable.toolbar_ballpen,
            R.drawable.toolbar_quillpen, R.drawable.toolbar_brushone};
    private int selected = -1;

    public PenTypeAdapter(Context context) {
        this.context = context;
    }

    /** The icons of the first pen types, in their order. */
    public void setPenIcons(int[] icons) {
        this.icons = icons;
        notifyDataSetChanged();
    }

    public int getPenType(int position) {
        return PEN_TYPES[position];
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return getPenType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView
                : (ImageView) View.inflate(context, R.layout.item_pen_type, null);
        view.setImageResource(icons[position]);
        view.setSelected(position == selected);
        return view;
    }
}
