package com.pelrofen.util;

import android.content.Context;

import com.pelrofen.note.engine.paper.PaperBackground;

/**
 * The paper shadings a page can have: ids 0 to 6, listed in that order by the shading picker (new
 * notes take 6, memos 1).
 */
public class PaperUtil
{
    public static final int SHADING_COUNT = 7;

    /** The paper of the shading; its look needs nothing from the context. */
    public static PaperBackground createPaper(Context context, int shadingId)
    {
        return new PaperBackground(shadingId);
    }

    /** The shading's place in the picker, -1 for a paper without shading. */
    public static int getShadingPosition(int shadingId)
    {
        return shadingId >= 0 && shadingId < SHADING_COUNT ? shadingId : -1;
    }
}
