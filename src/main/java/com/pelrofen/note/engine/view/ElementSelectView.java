package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.note.engine.graphics.GraphicsElement;

/**
 * Shows the selected element of a DrawViewGroup: a frame around it, its padding outside the
 * element, and a delete button centred on a corner of the frame. A tap on the button removes the
 * element, then tells the OnDeleteListener; other touches pass to the canvas below.
 */
public class ElementSelectView extends View
{
    /** Told of an element removed with the delete button. */
    public interface OnDeleteListener
    {
        void onDelete(GraphicsElement element);
    }

    private Drawable frame;
    private int framePadding;
    private Drawable deleteButton;
    private int buttonX;
    private int buttonY;
    private OnDeleteListener deleteListener;
    GraphicsElement element;
    private final Rect frameRect = new Rect();
    private final Rect buttonRect = new Rect();

    public ElementSelectView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setFrameResource(int id)
    {
        frame = getResources().getDrawable(id);
    }

    public void setFramePadding(int padding)
    {
        framePadding = padding;
    }

    /** The button and the corner it sits on: x 0 left, 1 right; y 0 top, 1 bottom. */
    public void setDeleteButton(Drawable button, int x, int y)
    {
        deleteButton = button;
        buttonX = x;
        buttonY = y;
    }

    public void setOnDeleteListener(OnDeleteListener listener)
    {
        deleteListener = listener;
    }

    /** Frames the element, placed by the page's matrix; null frames nothing. */
    void select(GraphicsElement element, Matrix matrix)
    {
        this.element = element;
        if (element != null)
        {
            RectF bounds = element.getBounds();
            matrix.mapRect(bounds);
            bounds.roundOut(frameRect);
            frameRect.inset(-framePadding, -framePadding);
            int x = buttonX == 0 ? frameRect.left : frameRect.right;
            int y = buttonY == 0 ? frameRect.top : frameRect.bottom;
            int w = deleteButton.getIntrinsicWidth() / 2;
            int h = deleteButton.getIntrinsicHeight() / 2;
            buttonRect.set(x - w, y - h, x + w, y + h);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (element != null)
        {
            frame.setBounds(frameRect);
            frame.draw(canvas);
            deleteButton.setBounds(buttonRect);
            deleteButton.draw(canvas);
        }
    }

    /** Takes a touch that begins on the button; it deletes when it ends there. */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean onButton = element != null && buttonRect.contains((int) event.getX(), (int) event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            return onButton;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onButton)
        {
            GraphicsElement removed = element;
            ((DrawViewGroup) getParent()).removeElement(removed);
            if (deleteListener != null)
            {
                deleteListener.onDelete(removed);
            }
        }
        return true;
    }
}
