package com.pelrofen.note.engine;

import com.hciilab.digitalink.core.PenType;
import com.pelrofen.note.engine.model.Note;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.note.engine.paper.BitmapPaper;
import com.pelrofen.note.engine.paper.PaperBackground;
import com.pelrofen.note.engine.storage.NotePaths;
import com.pelrofen.note.engine.tool.PenTool;
import com.pelrofen.note.engine.tool.ToolGroup;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens saved notes, gives pages their voice and tells the pen's width range. The file format is described in Note.
 */
public class NoteEngine
{
    /**
     * The note saved at the path, unchanged, on its saved current page; the pages' elements are
     * read later by its PageLoader. Null when the note has no description.
     */
    public static Note open(String path) throws JSONException
    {
        String text = EngineUtils.readFile(NotePaths.getNoteDir(path) + NotePaths.DESCRIPTION);
        if (text == null)
        {
            return null;
        }
        JSONObject json = new JSONObject(text);
        Note note = new Note(json.getString("title"), new File(path).getName(), json.getLong("time"));
        note.setCover(json.getInt("cover"));
        if (json.getBoolean("memo"))
        {
            note.setMemo();
        }
        note.setXdpi((float) json.getDouble("xdpi"));
        JSONArray pages = json.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++)
        {
            JSONObject item = pages.getJSONObject(i);
            Page page = new Page(item.getString("name"), item.getInt("width"), item.getInt("height"));
            page.setDpi((float) item.getDouble("dpi"));
            int shading = item.getInt("shading");
            page.setPaper(item.has("bitmap") ? new BitmapPaper(new File(item.getString("bitmap")), shading)
                : new PaperBackground(shading));
            page.setBookmarked(item.getBoolean("bookmark"));
            page.setVoicePath(item.optString("voice", null));
            page.setChanged(false);
            note.addPage(i, page);
        }
        note.setCurrentIndex(json.getInt("current"));
        return note;
    }

    /**
     * Gives the page the voice file at the path (a new recording under NotePaths.getRecordDir(),
     * which the note's next save moves into its resource folder), or none for null.
     */
    public static void setVoice(Page page, String path)
    {
        page.setVoicePath(path == null ? null : new File(path).getName());
        page.setChanged(true);
    }

    /** The width range of the pen tool's current pen type: range[0] the widest, range[1] the thinnest. */
    public static void getPenWidthRange(float[] range, ToolGroup toolGroup)
    {
        PenType.getPenWidthRange(((PenTool) toolGroup.getTool(0)).getPenType(), range);
    }
}
