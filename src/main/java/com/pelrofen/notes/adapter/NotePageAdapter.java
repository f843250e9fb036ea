package com.pelrofen.notes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.note.engine.model.Note;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.note.engine.storage.NotePaths;
import com.pelrofen.notes.R;
import com.pelrofen.util.CacheManager;
import com.pelrofen.util.MemoryCache;

import java.util.ArrayList;

/**
 * The pages of a note as thumbnails, each with its page number, its bookmark and, when it has a
 * voice, a record icon. Marked-only lists the bookmarked pages alone; their item ids are then the
 * pages' hash codes, otherwise the positions. Thumbnails are the pages' saved bitmaps, kept in
 * the CacheManager's cache under the note folder plus the bitmap name; a page without one shows
 * plain paper.
 */
public class NotePageAdapter extends BasePageAdapter<Page>
{
    /** Told when the record icon of a page is clicked. */
    public interface OnRecordClickListener
    {
        void onRecordClick(int position, Page page);
    }

    private final Note note;
    private final String noteDir;
    private boolean markedOnly;
    private OnRecordClickListener recordClickListener;

    public NotePageAdapter(Context context, Note note, String notePath)
    {
        super(context, note.getPages());
        this.note = note;
        this.noteDir = NotePaths.getNoteDir(notePath);
    }

    public Note getDocument()
    {
        return note;
    }

    public void setOnRecordClickListener(OnRecordClickListener listener)
    {
        recordClickListener = listener;
    }

    public boolean isMarkedOnly()
    {
        return markedOnly;
    }

    public void setMarkedOnly(boolean markedOnly)
    {
        this.markedOnly = markedOnly;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position)
    {
        return markedOnly ? getItem(position).hashCode() : position;
    }

    /** Lists the pages again, filtered when marked-only. */
    @Override
    public void notifyDataSetChanged()
    {
        if (markedOnly)
        {
            items = new ArrayList<Page>();
            for (Page page : note.getPages())
            {
                if (page.isBookmarked())
                {
                    items.add(page);
                }
            }
        }
        else
        {
            items = note.getPages();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView != null ? convertView
            : LayoutInflater.from(context).inflate(R.layout.item_manage_page, parent, false);
        final Page page = getItem(position);
        ((ImageView) view.findViewById(R.id.page_thumbnail)).setImageBitmap(getThumbnail(page));
        ((TextView) view.findViewById(R.id.page_number)).setText(String.valueOf(note.getPages().indexOf(page) + 1));
        view.findViewById(R.id.page_mark).setVisibility(page.isBookmarked() ? View.VISIBLE : View.GONE);
        View record = view.findViewById(R.id.page_record);
        record.setVisibility(page.getVoicePath() != null ? View.VISIBLE : View.GONE);
        record.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (recordClickListener != null)
                {
                    recordClickListener.onRecordClick(position, page);
                }
            }
        });
        view.setSelected(getItemId(position) == selectedItemId);
        view.setActivated(editing);
        return view;
    }

    /** The page's saved thumbnail from the cache, read into it on first use; null when none. */
    public Bitmap getThumbnail(Page page)
    {
        if (!page.hasBitmapCache())
        {
            return null;
        }
        MemoryCache<String, Bitmap> cache = CacheManager.getCache();
        String key = noteDir + page.getBitmapName();
        Bitmap bitmap = cache.get(key);
        if (bitmap == null)
        {
            bitmap = BitmapFactory.decodeFile(key);
            if (bitmap != null)
            {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
