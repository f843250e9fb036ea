package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pelrofen.note.engine.callback.ElementCallback;
import com.pelrofen.note.engine.graphics.GraphicsElement;
import com.pelrofen.note.engine.graphics.TextElement;
import com.pelrofen.note.engine.model.Page;
import com.pelrofen.note.engine.tool.Tool;
import com.pelrofen.note.engine.tool.ToolGroup;
import com.pelrofen.note.engine.tool.ToolResources;
import com.pelrofen.notes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawing surface of the editor: the canvas (drawView) showing the current page, the frame of
 * the selected element (selectView), the text editor (textEditor) and the page's marks. Touches on
 * the canvas go, in page coordinates, to the current tool of its ToolGroup; those the tool leaves
 * are gestures: a tap for the tool, a horizontal fling to turn the page, a double tap on a text to
 * edit it. Every change of the page's elements is a user action that undo and redo replay.
 */
public class DrawViewGroup extends FrameLayout
{
    /** Told the canvas size once it is laid out, and again when it changes. */
    public interface OnCanvasSizeListener
    {
        void onCanvasSizeChanged(int width, int height);
    }

    /** Asked for the next page, or the previous one. */
    public interface OnPageFlipListener
    {
        void onPageFlip(boolean next);
    }

    /** Asked for what a toolbar button does: the surface asks for the text tool this way. */
    public interface OnToolbarActionListener
    {
        void onToolbarAction(int code, Object data, ViewGroup popup);
    }

    /**
     * A user action: the elements it put on the page and those it took off, with the places that
     * these had, in the order they left.
     */
    private static class Change
    {
        final List<GraphicsElement> added;
        final List<GraphicsElement> removed;
        final int[] places;

        Change(List<GraphicsElement> added, List<GraphicsElement> removed, int[] places)
        {
            this.added = added;
            this.removed = removed;
            this.places = places;
        }
    }

    private final ToolGroup toolGroup;
    private final GestureDetector gestures;
    private final List<Change> undoList = new ArrayList<Change>();
    private final List<Change> redoList = new ArrayList<Change>();
    /** The places of the elements taken off by the action under way. */
    private final Map<GraphicsElement, Integer> takenOff = new HashMap<GraphicsElement, Integer>();
    private DrawView drawView;
    private ElementSelectView selectView;
    private TextEditorControl textEditor;
    private TextStyle editStyle;
    private Page page;
    private ElementCallback elementCallback;
    private OnCanvasSizeListener canvasSizeListener;
    private OnPageFlipListener pageFlipListener;
    private OnTouchListener touchListener;
    private OnToolbarActionListener toolbarActionListener;
    /** The text being typed: where it goes on the page, its wrap width, the text it replaces. */
    private float textX;
    private float textY;
    private int textWidth;
    private TextElement editedText;

    public DrawViewGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        toolGroup = new ToolGroup(this);
        gestures = new GestureDetector(context, new GestureListener());
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        drawView = (DrawView) findViewById(R.id.drawView);
        selectView = (ElementSelectView) findViewById(R.id.selectView);
        textEditor = (TextEditorControl) findViewById(R.id.textEditor);
        editStyle = new TextStyle(textEditor.editBox);
        textEditor.listener = editStyle;
        findViewById(R.id.towView).setOnClickListener(new PageTurnClickListener());
    }

    public ToolGroup getToolGroup()
    {
        return toolGroup;
    }

    public void setElementCallback(ElementCallback callback)
    {
        elementCallback = callback;
    }

    public void setCanvasSizeListener(OnCanvasSizeListener listener)
    {
        canvasSizeListener = listener;
    }

    public void setPageFlipListener(OnPageFlipListener listener)
    {
        pageFlipListener = listener;
    }

    /** Told of every touch on the canvas before the tool; returning true keeps it from the tool. */
    public void setTouchListener(OnTouchListener listener)
    {
        touchListener = listener;
    }

    public void setToolbarActionListener(OnToolbarActionListener listener)
    {
        toolbarActionListener = listener;
    }

    public Page getPage()
    {
        return page;
    }

    /** Shows the page fitted to the canvas, with a fresh undo history. */
    public void setPage(Page page)
    {
        this.page = page;
        drawView.setPage(page);
        undoList.clear();
        redoList.clear();
        takenOff.clear();
    }

    /** Ends typing and selection and shows nothing until the next setPage. */
    public void prepareSwitchPage()
    {
        finishTextInput();
        cancelSelection();
        setPage(null);
    }

    /** The page's rectangle on screen, in this view's coordinates; empty without a page. */
    public RectF getPageRect()
    {
        RectF rect = page == null ? new RectF() : new RectF(page.getBounds());
        drawView.matrix.mapRect(rect);
        rect.offset(drawView.getLeft(), drawView.getTop());
        return rect;
    }

    public void resume()
    {
        drawView.redraw();
    }

    /** Frees the canvas's back buffer while the editor is away. */
    public void pause()
    {
        ToolResources.getInstance().release();
    }

    public void refresh()
    {
        drawView.redraw();
    }

    /** Lays the canvas out again after the parent's layout changed; the page is fitted anew. */
    public void updateLayout()
    {
        requestLayout();
    }

    void onCanvasSizeChanged(int width, int height)
    {
        if (selectView.element != null)
        {
            selectView.select(selectView.element, drawView.matrix);
        }
        if (canvasSizeListener != null)
        {
            canvasSizeListener.onCanvasSizeChanged(width, height);
        }
    }

    private Tool getCurrentTool()
    {
        return toolGroup.getTool(toolGroup.getCurrentToolId());
    }

    boolean onCanvasTouch(MotionEvent event)
    {
        if ((touchListener != null && touchListener.onTouch(drawView, event)) || page == null)
        {
            return true;
        }
        MotionEvent pageEvent = MotionEvent.obtain(event);
        pageEvent.transform(drawView.inverse);
        boolean used = getCurrentTool().onTouch(pageEvent);
        pageEvent.recycle();
        if (!used)
        {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    /** The topmost element of that class whose bounds hold the page point, or null. */
    public GraphicsElement elementAt(float x, float y, Class<? extends GraphicsElement> type)
    {
        List<GraphicsElement> elements = page.getElements(type);
        for (int i = elements.size() - 1; i >= 0; i--)
        {
            if (elements.get(i).getBounds().contains(x, y))
            {
                return elements.get(i);
            }
        }
        return null;
    }

    /** Shows the stroke being drawn over the page; null when it is done. */
    public void showStroke(GraphicsElement stroke)
    {
        drawView.showStroke(stroke);
    }

    /**
     * Takes the removed elements off the page and puts the added ones on it, as one user action
     * that undo takes back. Elements already taken off (by the eraser, as it passes) stay off.
     */
    public void commit(List<GraphicsElement> added, List<GraphicsElement> removed)
    {
        int[] places = new int[removed.size()];
        for (int i = 0; i < places.length; i++)
        {
            takeOff(removed.get(i));
            places[i] = takenOff.remove(removed.get(i));
        }
        change(Collections.<GraphicsElement>emptyList(), added);
        undoList.add(new Change(added, removed, places));
        redoList.clear();
    }

    /** Takes the element off the page within the action under way, keeping the place it had. */
    public void takeOff(GraphicsElement element)
    {
        int place = page.remove(element, true);
        if (place >= 0)
        {
            takenOff.put(element, place);
        }
    }

    private void change(List<GraphicsElement> removed, List<GraphicsElement> added)
    {
        for (GraphicsElement element : removed)
        {
            page.remove(element, true);
        }
        for (GraphicsElement element : added)
        {
            page.add(element, true);
        }
    }

    public void undo()
    {
        if (!undoList.isEmpty())
        {
            cancelSelection();
            Change last = undoList.remove(undoList.size() - 1);
            change(last.added, Collections.<GraphicsElement>emptyList());
            // back to their places, the last to leave first
            for (int i = last.removed.size() - 1; i >= 0; i--)
            {
                page.insert(last.places[i], last.removed.get(i));
            }
            redoList.add(last);
        }
    }

    public void redo()
    {
        if (!redoList.isEmpty())
        {
            cancelSelection();
            Change last = redoList.remove(redoList.size() - 1);
            change(last.removed, last.added);
            undoList.add(last);
        }
    }

    /** Takes every element off the page, as one action. */
    public void clearAll()
    {
        if (page != null && !page.getElements().isEmpty())
        {
            commit(Collections.<GraphicsElement>emptyList(), new ArrayList<GraphicsElement>(page.getElements()));
        }
    }

    /** Puts the element on the page, as an action, and selects it. */
    public void addElement(GraphicsElement element)
    {
        commit(Collections.singletonList(element), Collections.<GraphicsElement>emptyList());
        selectElement(element);
    }

    /** The delete button's action: the element leaves the page, as an action. */
    void removeElement(GraphicsElement element)
    {
        cancelSelection();
        commit(Collections.<GraphicsElement>emptyList(), Collections.singletonList(element));
    }

    /** Frames the element and tells the ElementCallback. */
    public void selectElement(GraphicsElement element)
    {
        selectView.select(element, drawView.matrix);
        if (elementCallback != null)
        {
            elementCallback.onSelectionChanged(true, element instanceof TextElement);
        }
    }

    /** Ends the selection; true when there was one. */
    public boolean cancelSelection()
    {
        if (selectView.element == null)
        {
            return false;
        }
        selectView.select(null, null);
        if (elementCallback != null)
        {
            elementCallback.onSelectionChanged(false, false);
        }
        return true;
    }

    /**
     * Opens the text editor: for a new text at the page point, wrapping at the page's right edge
     * (or a third of its width), or over the given text, in its style, which leaves the page until
     * the typing ends.
     */
    public void startTextInput(float x, float y, TextElement text)
    {
        cancelSelection();
        float scale = drawView.scale;
        RectF pageRect = getPageRect();
        String content = "";
        if (text != null)
        {
            RectF bounds = text.getBounds();
            x = bounds.left;
            y = bounds.top;
            content = text.getText();
            textEditor.textColor = text.getColor();
            textEditor.setTextColor(text.getColor());
            textEditor.setTextSize((int) (text.getSize() * scale));
            textEditor.setTextShadow(text.getShadowRadius() > 0);
            takeOff(text);
        }
        float[] point = {x, y};
        drawView.matrix.mapPoints(point);
        float left = point[0] + drawView.getLeft();
        float width = text != null ? text.getBounds().width() * scale
            : Math.max(pageRect.right - left, pageRect.width() / 3);
        float shift = Math.max(0, left + width - pageRect.right);
        textX = x - shift / scale;
        textY = y;
        textWidth = (int) (width / scale);
        editedText = text;

        LayoutParams params = (LayoutParams) textEditor.getLayoutParams();
        params.leftMargin = (int) (left - shift);
        params.topMargin = (int) (point[1] + drawView.getTop());
        params.width = (int) width;
        textEditor.setLayoutParams(params);
        textEditor.applyTextStyle(editStyle);
        textEditor.editBox.setText(content);
        textEditor.setVisibility(VISIBLE);
        textEditor.editBox.requestFocus();
        getInputMethodManager().showSoftInput(textEditor.editBox, 0);
    }

    /** The typed text becomes a text of the page in the editor's style, and the editor hides. */
    public void finishTextInput()
    {
        if (textEditor.getVisibility() != VISIBLE)
        {
            return;
        }
        textEditor.setVisibility(GONE);
        getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
        String text = textEditor.editBox.getText().toString();
        textEditor.applyTextStyle(editStyle);
        List<GraphicsElement> added = text.trim().length() == 0 ? Collections.<GraphicsElement>emptyList()
            : Collections.<GraphicsElement>singletonList(
                editStyle.toElement(text, textX, textY, textWidth, editStyle.getSize() / drawView.scale));
        List<GraphicsElement> removed = editedText == null ? Collections.<GraphicsElement>emptyList()
            : Collections.<GraphicsElement>singletonList(editedText);
        editedText = null;
        if (!added.isEmpty() || !removed.isEmpty())
        {
            commit(added, removed);
        }
    }

    private InputMethodManager getInputMethodManager()
    {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private float[] toPage(MotionEvent event)
    {
        float[] point = {event.getX(), event.getY()};
        drawView.inverse.mapPoints(point);
        return point;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            float[] point = toPage(event);
            getCurrentTool().onTap(point[0], point[1]);
            return true;
        }

        /** On a text, with another tool than the text tool: asks for the text tool, and edits it. */
        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
            float[] point = toPage(event);
            TextElement text = (TextElement) elementAt(point[0], point[1], TextElement.class);
            if (text != null && toolGroup.getCurrentToolId() != 2)
            {
                if (toolbarActionListener != null)
                {
                    toolbarActionListener.onToolbarAction(R.id.imageView_font, null, null);
                }
                startTextInput(point[0], point[1], text);
            }
            return true;
        }

        /** Leftwards asks for the next page, rightwards for the previous one. */
        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
        {
            if (Math.abs(velocityX) > Math.abs(velocityY) && pageFlipListener != null)
            {
                pageFlipListener.onPageFlip(velocityX < 0);
            }
            return true;
        }
    }

    /** The page-turn corner asks for the next page. */
    private class PageTurnClickListener implements OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            if (pageFlipListener != null)
            {
                pageFlipListener.onPageFlip(true);
            }
        }
    }
}
