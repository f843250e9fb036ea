package com.pelrofen.note.engine.model;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.paper.PaperBackground;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * A page of a note: its size, paper, bookmark, voice (a file name in the note's resource folder)
 * and elements. Its files in the note's folder are named after the page: the elements (ink) and
 * the thumbnail (bitmap). Changes made by the user mark the page changed and are told to the
 * observers of getObservable(), with the element or paper concerned.
 */
public class Page
{
    final String name;
    private int width;
    private int height;
    private float dpi;
    private PaperBackground paper;
    private boolean bookmarked;
    private String voicePath;
    private boolean changed;
    boolean loaded;
    boolean bitmapCache = true;
    private final List<GraphicsElement> elements = new ArrayList<GraphicsElement>();
    private final PageObservable observable = new PageObservable();

    private static class PageObservable extends Observable
    {
        void tell(Object arg)
        {
            setChanged();
            notifyObservers(arg);
        }
    }

    /**
     * A saved page: its elements wait for the note's PageLoader, its thumbnail is on disk.
     */
    public Page(String name, int width, int height)
    {
        this.name = name;
        setSize(width, height);
    }

    public int getPageWidth()
    {
        return width;
    }

    public int getPageHeight()
    {
        return height;
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public Rect getBounds()
    {
        return new Rect(0, 0, width, height);
    }

    /** The dots per inch its points were written at. */
    public float getDpi()
    {
        return dpi;
    }

    public void setDpi(float dpi)
    {
        this.dpi = dpi;
    }

    /** The scale of its size against its points: 1, as points are kept in page coordinates. */
    public float getScale()
    {
        return 1.0F;
    }

    public PaperBackground getPaper()
    {
        return paper;
    }

    /** Gives the page its paper without counting as a change. */
    public void setPaper(PaperBackground paper)
    {
        this.paper = paper;
    }

    /** The user's change of paper. */
    public void changePaper(PaperBackground paper)
    {
        this.paper = paper;
        changed(paper);
    }

    public boolean isBookmarked()
    {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked)
    {
        this.bookmarked = bookmarked;
        changed(null);
    }

    /** The voice file's name in the note's resource folder, or null. */
    public String getVoicePath()
    {
        return voicePath;
    }

    public void setVoicePath(String voicePath)
    {
        this.voicePath = voicePath;
    }

    public Observable getObservable()
    {
        return observable;
    }

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    /** True once the page's thumbnail has been saved. */
    public boolean hasBitmapCache()
    {
        return bitmapCache;
    }

    public String getBitmapName()
    {
        return name + ".png";
    }

    public String getInkName()
    {
        return name + ".json";
    }

    /** The elements in drawing order; changes to the list itself are not told. */
    public List<GraphicsElement> getElements()
    {
        return elements;
    }

    /** The elements of that class, in drawing order. */
    public List<GraphicsElement> getElements(Class<? extends GraphicsElement> type)
    {
        List<GraphicsElement> list = new ArrayList<GraphicsElement>();
        for (GraphicsElement element : elements)
        {
            if (type.isInstance(element))
            {
                list.add(element);
            }
        }
        return list;
    }

    /**
     * Adds the element on top. A user's element (byUser) marks the page changed and is told to
     * the observers; one read from a file is not.
     */
    public void add(GraphicsElement element, boolean byUser)
    {
        elements.add(element);
        if (byUser)
        {
            changed(element);
        }
    }

    /** Removes the element; byUser as in add. Returns the place it had, or -1 when it had none. */
    public int remove(GraphicsElement element, boolean byUser)
    {
        int place = elements.indexOf(element);
        if (place >= 0)
        {
            elements.remove(place);
            if (byUser)
            {
                changed(element);
            }
        }
        return place;
    }

    /** Puts a user's element back at the place that remove gave. */
    public void insert(int place, GraphicsElement element)
    {
        elements.add(place, element);
        changed(element);
    }

    private void changed(Object what)
    {
        changed = true;
        observable.tell(what);
    }

    /** Draws the paper and the elements in page coordinates. */
    public void draw(Canvas canvas)
    {
        if (paper != null)
        {
            paper.draw(canvas, getBounds());
        }
        for (GraphicsElement element : elements)
        {
            element.draw(canvas);
        }
    }
}
