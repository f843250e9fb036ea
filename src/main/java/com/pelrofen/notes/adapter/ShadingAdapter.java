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
 * shading shows chosen.
 */
public class ShadingAdapter extends BaseAdapter {
    private final Context context;
    private long selectedId = -1;
    private final Bitmap[] papers = new Bitmap[PaperUtil.SHADING_COUNT];

    public ShadingAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedItemId(long id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return PaperUtil.SHADING_COUNT;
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
        if (papers[position] == null) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.shading_item_size);
            papers[position] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            PaperUtil.createPaper(context, position).draw(new Canvas(papers[position]), new Rect(0, 0, size, size));
        }
        view.setImageBitmap(papers[position]);
        // the grid resets its children's selected state as it lays them out
        view.setActivated(getItemId(position) == selectedId);
        return view;
    }
}
