package com.pelrofen.note.engine.storage;

import android.os.Environment;

import java.io.File;

/**
 * Where notes live on external storage: one folder per note (its path), holding the note's files
 * and its resource folder of pictures and voice; beside them the folders of new recordings and
 * camera captures.
 */
public class NotePaths
{
    /** The file of a note's description in its folder. */
    public static final String DESCRIPTION = "note.json";

    private static String getRoot()
    {
        return Environment.getExternalStorageDirectory() + "/Notes";
    }

    /** The path of the note with that folder name. */
    public static String getNotePath(String name)
    {
        return getRoot() + "/" + name;
    }

    /** The note's folder, ending with "/" so that file names can be appended. */
    public static String getNoteDir(String notePath)
    {
        return notePath + "/";
    }

    /** The folder of the note's pictures and voice files. */
    public static String getResourceDir(String notePath)
    {
        return notePath + "/res";
    }

    /** The folder new recordings are written to; made when missing. */
    public static String getRecordDir()
    {
        File dir = new File(getRoot(), "record");
        dir.mkdirs();
        return dir.getPath();
    }

    /** A new file path for a camera picture, named by the current time; its folder is made. */
    public static String newCapturePath()
    {
        File dir = new File(getRoot(), "capture");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg").getPath();
    }
}
