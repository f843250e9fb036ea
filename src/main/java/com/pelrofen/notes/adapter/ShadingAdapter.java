package com.pelrofen.notes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrofen.notes.R;
import com.pelrofen.util.PaperUtil;

/**
 * The paper shadings of the paper popup, each shown as a small piece of that paper; the page's
 * shading shows selected.
 */
public class ShadingAdapter extends BaseAdapter {
    private static final int SHADING_COUNT = 7;
    private final Context context;
    private long selectedId = -1;

    public ShadingAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedItemId(long id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return SHADING_COUNT;
    }

    /** The shading id at the position. */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return PaperUtil.getShadingPosition(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView
                : (ImageView) View.inflate(context, R.layout.item_shading, null);
        int size = context.getResources().getDimensionPixelSize(R.dimen.shading_item_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        PaperUtil.createPaper(context, position).draw(new Canvas(bitmap), new Rect(0, 0, size, size));
        view.setImageBitmap(bitmap);
        view.setSelected(getItemId(position) == selectedId);
        return view;
    }
}
