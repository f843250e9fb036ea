package com.pelrofen.note.engine.model;

import com.pelrofen.note.engine.EngineUtils;
import com.pelrofen.note.engine.graphics.DeferredBitmapSet;
import com.pelrofen.note.engine.graphics.PictureElement;
import com.pelrofen.note.engine.graphics.TextElement;
import com.pelrofen.note.engine.storage.NotePaths;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the elements of a note's pages from disk when they are first needed: from the page's temp
 * file when it was saved while switching pages, else from its ink file. A page loaded from its temp
 * file counts as changed, since the note has not kept it yet.
 */
public class PageLoader
{
    private final Note note;

    PageLoader(Note note)
    {
        this.note = note;
    }

    /** True while the page's elements are not read yet. */
    public boolean canLoad(Page page)
    {
        return !page.loaded;
    }

    /** Reads the page's elements once; a page without file stays empty, a broken file is logged. */
    public void load(Page page)
    {
        if (page.loaded)
        {
            return;
        }
        page.loaded = true;
        File temp = note.getTempFile(page);
        File file = temp.exists() ? temp : new File(NotePaths.getNoteDir(note.getPath()) + page.getInkName());
        if (!file.exists())
        {
            return;
        }
        String resourceDir = NotePaths.getResourceDir(note.getPath());
        try
        {
            JSONArray list = new JSONArray(EngineUtils.readFile(file.getPath()));
            for (int i = 0; i < list.length(); i++)
            {
                JSONObject json = list.getJSONObject(i);
                String kind = json.getString("kind");
                if ("stroke".equals(kind))
                {
                    page.add(new DeferredBitmapSet(json), false);
                }
                else if ("text".equals(kind))
                {
                    page.add(new TextElement(json), false);
                }
                else
                {
                    page.add(new PictureElement(json, resourceDir), false);
                }
            }
        }
        catch (JSONException e)
        {
            EngineUtils.logError(file + ": " + e);
        }
        page.setChanged(file == temp);
    }
}
