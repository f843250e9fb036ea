package com.pelrofen.note.engine.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelrofen.note.engine.EngineUtils;
import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.graphics.PictureElement;
import com.pelrofen.note.engine.paper.BitmapPaper;
import com.pelrofen.note.engine.storage.NotePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note: its title, cover, memo flag and pages, one of them current, in the folder named after
 * the note under NotePaths.
 * <p>
 * Files of the folder: the description (NotePaths.DESCRIPTION: title, time, cover, memo, xdpi,
 * current page, and per page its name, size, dpi, shading, scanner bitmap, bookmark and voice),
 * per page its ink file (the elements as a JSON array), its thumbnail (PNG) and, while switching
 * pages, its temp file (".tmp", the elements not kept yet); the resource folder holds pictures and
 * voice files. save() keeps everything and drops the temp files; clearTempFiles() drops them
 * alone, which leaves the note as it was last saved.
 */
public class Note
{
    private static final int THUMBNAIL_WIDTH = 240;

    private String title;
    private final long time;
    private final String path;
    private int cover;
    private boolean memo;
    private float xdpi;
    private final List<Page> pages = new ArrayList<Page>();
    private int current = -1;
    private boolean modified;
    private NoteListener listener;
    private final PageLoader loader = new PageLoader(this);

    /** A note in the folder called name; time is when it was made. */
    public Note(String title, String name, long time)
    {
        this.title = title;
        this.time = time;
        this.path = NotePaths.getNotePath(name);
    }

    /** The screen's dots per inch, given to new pages. */
    public void setXdpi(float xdpi)
    {
        this.xdpi = xdpi;
    }

    public void setNoteListener(NoteListener listener)
    {
        this.listener = listener;
    }

    public int getCover()
    {
        return cover;
    }

    public void setCover(int cover)
    {
        this.cover = cover;
    }

    public String getPath()
    {
        return path;
    }

    public boolean isMemo()
    {
        return memo;
    }

    public void setMemo()
    {
        memo = true;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getPageCount()
    {
        return pages.size();
    }

    public Page getPage(int index)
    {
        return pages.get(index);
    }

    /** The pages in order; the list may be rearranged. */
    public List<Page> getPages()
    {
        return pages;
    }

    /** Appends a new empty page; select makes it the current page. */
    public Page addPage(int width, int height, boolean select)
    {
        Page page = new Page(UUID.randomUUID().toString(), width, height);
        page.loaded = true;
        page.bitmapCache = false;
        page.setDpi(xdpi);
        pages.add(page);
        if (select)
        {
            setCurrentPage(pages.size() - 1);
        }
        return page;
    }

    /** Puts the page at the index. */
    public void addPage(int index, Page page)
    {
        pages.add(index, page);
    }

    public int getCurrentIndex()
    {
        return current;
    }

    /** Moves the current index to where the current page now stands, telling no one. */
    public void setCurrentIndex(int index)
    {
        current = index;
    }

    /** Makes the page at the index current and tells the NoteListener. */
    public void setCurrentPage(int index)
    {
        int last = current;
        current = index;
        if (listener != null)
        {
            listener.onPageChanged(last, index, pages.size());
        }
    }

    public Page getCurrentPage()
    {
        return pages.get(current);
    }

    public PageLoader getPageLoader()
    {
        return loader;
    }

    /** True when the note or one of its pages changed since it was opened or saved. */
    public boolean isModified()
    {
        for (Page page : pages)
        {
            if (page.isChanged())
            {
                return true;
            }
        }
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    File getTempFile(Page page)
    {
        return new File(path, page.name + ".tmp");
    }

    /** Writes the elements of a page left while switching to its temp file; an unread page has none. */
    public void saveTemp(Page page) throws IOException, JSONException
    {
        if (page.loaded)
        {
            writeElements(page, getTempFile(page));
        }
    }

    /** Deletes the temp files of the pages: what was not saved is lost. */
    public void clearTempFiles()
    {
        for (Page page : pages)
        {
            getTempFile(page).delete();
        }
    }

    /**
     * Keeps the note: the ink file and thumbnail of each page that changed or has no thumbnail yet
     * (a page left in a temp file is read first), then the description. The temp files go.
     */
    public void save() throws IOException, JSONException
    {
        new File(NotePaths.getResourceDir(path)).mkdirs();
        JSONArray list = new JSONArray();
        for (Page page : pages)
        {
            File temp = getTempFile(page);
            if (temp.exists())
            {
                loader.load(page);
            }
            if (page.loaded && (page.isChanged() || !page.bitmapCache))
            {
                writeElements(page, new File(path, page.getInkName()));
                writeThumbnail(page);
            }
            temp.delete();
            list.put(new JSONObject().put("name", page.name).put("width", page.getPageWidth())
                .put("height", page.getPageHeight()).put("dpi", page.getDpi())
                .put("shading", page.getPaper().getShadingId())
                .put("bitmap", page.getPaper() instanceof BitmapPaper ? ((BitmapPaper) page.getPaper()).getFile().getPath() : null)
                .put("bookmark", page.isBookmarked()).put("voice", page.getVoicePath()));
        }
        JSONObject description = new JSONObject().put("title", title).put("time", time).put("cover", cover)
            .put("memo", memo).put("xdpi", xdpi).put("current", current).put("pages", list);
        write(description.toString(), new File(NotePaths.getNoteDir(path) + NotePaths.DESCRIPTION));
        for (Page page : pages)
        {
            page.setChanged(false);
        }
        modified = false;
    }

    /**
     * Brings the page's pictures and a new recording (still in the record folder) into the resource
     * folder, then writes the elements.
     */
    private void writeElements(Page page, File file) throws IOException, JSONException
    {
        String resourceDir = NotePaths.getResourceDir(path);
        new File(resourceDir).mkdirs();
        JSONArray list = new JSONArray();
        for (GraphicsElement element : page.getElements())
        {
            if (element instanceof PictureElement && !resourceDir.equals(new File(((PictureElement) element).getPath()).getParent()))
            {
                PictureElement picture = (PictureElement) element;
                File copy = new File(resourceDir, UUID.randomUUID() + "_" + new File(picture.getPath()).getName());
                copy(new File(picture.getPath()), copy);
                picture.setPath(copy.getPath());
            }
            list.put(element.toJson());
        }
        String voice = page.getVoicePath();
        if (voice != null && !new File(resourceDir, voice).exists())
        {
            new File(NotePaths.getRecordDir(), voice).renameTo(new File(resourceDir, voice));
        }
        write(list.toString(), file);
    }

    private void writeThumbnail(Page page) throws IOException
    {
        float scale = (float) THUMBNAIL_WIDTH / page.getPageWidth();
        Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_WIDTH, (int) (page.getPageHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        page.draw(canvas);
        OutputStream out = new FileOutputStream(new File(path, page.getBitmapName()));
        try
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        finally
        {
            out.close();
            bitmap.recycle();
        }
        page.bitmapCache = true;
    }

    private static void write(String text, File file) throws IOException
    {
        if (!EngineUtils.writeFile(text, file.getPath()))
        {
            throw new IOException("can't write " + file);
        }
    }

    private static void copy(File from, File to) throws IOException
    {
        InputStream in = new FileInputStream(from);
        try
        {
            OutputStream out = new FileOutputStream(to);
            try
            {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;)
                {
                    out.write(buffer, 0, n);
                }
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }
}
