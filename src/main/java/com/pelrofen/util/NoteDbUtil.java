package com.pelrofen.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The notes table: one row per saved note, _data being the note's path. The main screen lists
 * it, the editor saves into it and finds the memo note in it.
 */
public class NoteDbUtil extends SQLiteOpenHelper
{
    private static final String DB_NAME = "notes.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE = "notes";

    private static NoteDbUtil instance;
    private final Context context;

    private NoteDbUtil(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /** The database of the application that the context belongs to. */
    public static synchronized SQLiteDatabase getDatabase(Context context)
    {
        if (instance == null || instance.context != context.getApplicationContext())
        {
            if (instance != null)
            {
                instance.close();
            }
            instance = new NoteDbUtil(context.getApplicationContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " _data TEXT NOT NULL, title TEXT, memo INTEGER NOT NULL DEFAULT 0,"
            + " page_count INTEGER NOT NULL DEFAULT 0, modified INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /** All saved notes, the last modified first. */
    public static Cursor queryNotes(Context context)
    {
        return getDatabase(context).query(TABLE, null, null, null, null, null, "modified DESC");
    }

    /** The memo note's row; the cursor is empty when no memo was saved yet. */
    public static Cursor queryMemo(Context context)
    {
        return getDatabase(context).query(TABLE, null, "memo = ?", new String[] {"1"}, null, null, null);
    }

    /**
     * Inserts the note when noteId is -1, else updates its row. Returns the row id.
     */
    public static long saveNote(Context context, long noteId, String path, String title, boolean memo,
        int pageCount)
    {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("memo", memo ? 1 : 0);
        values.put("page_count", pageCount);
        values.put("modified", System.currentTimeMillis());
        SQLiteDatabase db = getDatabase(context);
        if (noteId == -1L)
        {
            return db.insert(TABLE, null, values);
        }
        db.update(TABLE, values, "_id = ?", new String[] {String.valueOf(noteId)});
        return noteId;
    }

    /**
     * The prefix followed by the first number from 1 on that no note title uses yet.
     */
    public static String generateTitle(Context context, String prefix)
    {
        Set<String> taken = new HashSet<String>();
        Cursor cursor = getDatabase(context).query(TABLE, new String[] {"title"}, "title LIKE ?",
            new String[] {prefix + "%"}, null, null, null);
        try
        {
            while (cursor.moveToNext())
            {
                taken.add(cursor.getString(0));
            }
        }
        finally
        {
            cursor.close();
        }
        int number = 1;
        while (taken.contains(prefix + number))
        {
            number++;
        }
        return prefix + number;
    }
}
