package com.pelrofen.note.engine;

import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers of the note engine: text files in UTF-8, logging under the engine's tag, and the shadow
 * colour of a text colour.
 */
public class EngineUtils
{
    private static final String TAG = "NoteEngine";

    /** The whole file as text, or null when it can't be read. */
    public static String readFile(String path)
    {
        try
        {
            InputStream in = new FileInputStream(path);
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;)
                {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            logError(e.toString());
            return null;
        }
    }

    /** Replaces the file with the text; false when it can't be written. */
    public static boolean writeFile(String content, String path)
    {
        try
        {
            OutputStream out = new FileOutputStream(path);
            try
            {
                out.write(content.getBytes("UTF-8"));
            }
            finally
            {
                out.close();
            }
            return true;
        }
        catch (IOException e)
        {
            logError(e.toString());
            return false;
        }
    }

    public static void log(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String msg)
    {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * A half transparent shadow that stands out from the text: white behind dark text, black
     * behind light text.
     */
    public static int shadowColorOf(int textColor)
    {
        int luma = (Color.red(textColor) * 299 + Color.green(textColor) * 587 + Color.blue(textColor) * 114) / 1000;
        return luma < 128 ? 0x80FFFFFF : 0x80000000;
    }
}
