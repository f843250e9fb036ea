/*
 * Lets the user long-press an item of a view group and drag an enlarged floating copy of it across
 * the screen, reporting drag actions to a DragCallback. A long click, or an item long click on an
 * adapter view, calls startDrag, which hides the item and adds an image view to the window
 * manager. DragTouchListener, installed on the parent, then passes moves to moveDrag and up or
 * cancel to stopDrag. The dragX, dragY, offsetX and offsetY fields are shared with that listener,
 * and their meaning changes once a drag starts. With dragOnParent set, every action goes to the
 * parent; otherwise actions go to the children under the finger.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class DragSortHelper implements AdapterView.OnItemLongClickListener, View.OnLongClickListener {
    /**
     * Before a drag, the last down point in the parent's coordinates; during a drag, the window
     * position of the floating image.
     */
    int dragX;
    int dragY;
    /**
     * True between startDrag and stopDrag; while set, DragTouchListener consumes every touch
     * event.
     */
    boolean dragging = false;
    /**
     * Before a drag, the parent's screen origin, taken as raw minus local coordinates of the down
     * event; during a drag, the grab point inside the enlarged image.
     */
    int offsetX;
    int offsetY;
    private ViewGroup parent;
    private ImageView dragImage;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragParams;
    private Bitmap dragBitmap;
    private boolean dragOnParent = false;
    /**
     * When false, long clicks are still consumed but no drag starts.
     */
    private boolean enabled = true;
    private View dragView;
    private DragCallback callback;
    // Extra offset added to the floating image position; cleared once a drag starts.
    int dragOffset = 15;
    /**
     * Children the finger is over during a drag, used only when dragOnParent is false and emptied
     * at each stop.
     */
    private ArrayList<View> hoveredChildren = new ArrayList<>();
    private View.OnTouchListener touchListener = new DragTouchListener(this);

    public DragSortHelper(ViewGroup viewGroup) {
        this.parent = viewGroup;
        // Adapter views get one item listener. Plain groups register each current child, so
        // children added later are not draggable, and an empty plain group is rejected. Such a
        // child takes the touches it long-clicks, so it hands them on in the parent's coordinates.
        if (this.parent instanceof AdapterView) {
            ((AdapterView) this.parent).setOnItemLongClickListener(this);
        } else if (this.parent.getChildCount() > 0) {
            // Child events arrive in the child's coordinates, so a copy shifted by the child's
            // left and top goes to the shared listener and is then recycled.
            View.OnTouchListener childTouchListener = new View.OnTouchListener() {
                public boolean onTouch(View child, MotionEvent motionEvent) {
                    MotionEvent inParent = MotionEvent.obtain(motionEvent);
                    inParent.offsetLocation(child.getLeft(), child.getTop());
                    boolean handled = touchListener.onTouch(parent, inParent);
                    inParent.recycle();
                    return handled;
                }
            };
            for (int i = 0; i < this.parent.getChildCount(); i++) {
                this.parent.getChildAt(i).setOnLongClickListener(this);
                this.parent.getChildAt(i).setOnTouchListener(childTouchListener);
            }
        } else {
            throw new UnsupportedOperationException();
        }
        // The parent gets the same listener, so events that reach it directly update the same
        // fields.
        this.parent.setOnTouchListener(this.touchListener);
    }

    protected void startDrag(View view) {
        if (this.enabled) {
            Context context = this.parent.getContext();
            this.dragging = true;
            // Zeroed before use, so the window position below carries no extra offset.
            this.dragOffset = 0;
            // The floating copy is drawn 16% larger than the item itself.
            int scaledOffsetX = (int) (1.16f * (this.dragX - view.getLeft()));
            int scaledOffsetY = (int) (1.16f * (this.dragY - view.getTop()));
            // The parent's screen origin plus the item's left, moved back by half the extra width
            // so the copy stays centred over the item; e.g. origin 0, left 100, width 200 gives
            // 84.
            this.dragX = (int) ((this.offsetX + view.getLeft() + this.dragOffset) - view.getMeasuredWidth() * (1.16f - 1.0f) / 2.0f);
            this.dragY = (int) ((this.offsetY + view.getTop() + this.dragOffset) - view.getMeasuredHeight() * (1.16f - 1.0f) / 2.0f);
            this.offsetX = scaledOffsetX;
            this.offsetY = scaledOffsetY;
            this.dragBitmap = createDragBitmap(view);
            ImageView imageView = new ImageView(context);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setImageBitmap(this.dragBitmap);
            this.dragImage = imageView;
            this.dragView = view;
            // Hidden so only the floating copy shows; stopDrag shows it again.
            this.dragView.setVisibility(View.INVISIBLE);
            this.dragParams = new WindowManager.LayoutParams();
            this.dragParams.gravity = Gravity.TOP | Gravity.LEFT;
            this.dragParams.x = this.dragX;
            this.dragParams.y = this.dragY;
            this.dragParams.alpha = 0.9f;
            this.dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // The floating window takes neither focus nor touches, so events keep reaching the
            // parent; it also keeps the screen on and may extend past the screen edges.
            this.dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            this.dragParams.format = PixelFormat.TRANSLUCENT;
            this.dragParams.windowAnimations = 0;
            // Fetched on the first drag and reused afterwards.
            if (this.windowManager == null) {
                this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            this.windowManager.addView(this.dragImage, this.dragParams);
            // Start and enter go to the parent or to the dragged item, depending on dragOnParent.
            View target = this.dragOnParent ? this.parent : this.dragView;
            dispatchDrag(target, DragEvent.ACTION_DRAG_STARTED, null);
            dispatchDrag(target, DragEvent.ACTION_DRAG_ENTERED, null);
        }
    }

    /**
     * Renders the view through its drawing cache, then destroys the cache and returns a copy
     * scaled by 1.16 in both directions, which stopDrag recycles.
     */
    protected Bitmap createDragBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.invalidate();
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap = Bitmap.createScaledBitmap(drawingCache, (int) (1.16f * drawingCache.getWidth()), (int) (1.16f * drawingCache.getHeight()), true);
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Drop then end go to every child under the finger, then end goes to the dragged item.
     * The hover set is refreshed first so the release point counts.
     */
    protected void stopDrag(MotionEvent motionEvent) {
        this.dragging = false;
        // The parent gets DROP then ENDED, and the hover set is left alone.
        if (this.dragOnParent) {
            dispatchDrag(this.parent, DragEvent.ACTION_DROP, motionEvent);
            dispatchDrag(this.parent, DragEvent.ACTION_DRAG_ENDED, null);
        } else {
            updateHover(motionEvent);
            Iterator<View> it = this.hoveredChildren.iterator();
            while (it.hasNext()) {
                View view = it.next();
                dispatchDrag(view, DragEvent.ACTION_DROP, motionEvent);
                dispatchDrag(view, DragEvent.ACTION_DRAG_ENDED, null);
            }
            dispatchDrag(this.dragView, DragEvent.ACTION_DRAG_ENDED, null);
            // Emptied so the next drag starts with no child entered.
            this.hoveredChildren.clear();
        }
        // Removes the floating window and shows the item again; the null check keeps a repeated
        // stop from removing the window twice.
        if (this.dragImage != null) {
            this.dragImage.setVisibility(View.GONE);
            this.dragImage.setImageBitmap(null);
            this.windowManager.removeView(this.dragImage);
            this.dragImage = null;
            this.dragView.setVisibility(View.VISIBLE);
        }
        // Recycled only after the image view has let go of it.
        if (this.dragBitmap != null && !this.dragBitmap.isRecycled()) {
            this.dragBitmap.recycle();
            this.dragBitmap = null;
        }
    }

    /**
     * Moves the floating window to the dragX and dragY just set by DragTouchListener, then reports
     * the move as LOCATION to the parent or as hover changes among the children.
     */
    protected void moveDrag(MotionEvent motionEvent) {
        this.dragParams.x = this.dragX;
        this.dragParams.y = this.dragY;
        this.windowManager.updateViewLayout(this.dragImage, this.dragParams);
        if (this.dragOnParent) {
            dispatchDrag(this.parent, DragEvent.ACTION_DRAG_LOCATION, motionEvent);
        } else {
            updateHover(motionEvent);
        }
    }

    /**
     * The point is compared with child bounds in the parent's coordinates. A child gets ENTERED
     * once on entry, LOCATION on every move while inside, and EXITED on leaving.
     */
    private void updateHover(MotionEvent motionEvent) {
        // getX and getY are read as parent coordinates; events that came through a child were
        // already shifted by that child's listener.
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        Rect rect = new Rect();
        for (int i = 0; i < this.parent.getChildCount(); i++) {
            View childAt = this.parent.getChildAt(i);
            rect.set(childAt.getLeft(), childAt.getTop(), childAt.getRight(), childAt.getBottom());
            if (rect.contains(x, y)) {
                if (!this.hoveredChildren.contains(childAt)) {
                    dispatchDrag(childAt, DragEvent.ACTION_DRAG_ENTERED, null);
                    this.hoveredChildren.add(childAt);
                }
                dispatchDrag(childAt, DragEvent.ACTION_DRAG_LOCATION, motionEvent);
            } else if (this.hoveredChildren.contains(childAt)) {
                dispatchDrag(childAt, DragEvent.ACTION_DRAG_EXITED, null);
                this.hoveredChildren.remove(childAt);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCallback(DragCallback dragCallback) {
        this.callback = dragCallback;
    }

    public void setDragOnParent(boolean dragOnParent) {
        this.dragOnParent = dragOnParent;
    }

    private void dispatchDrag(View view, int action, MotionEvent motionEvent) {
        if (this.callback != null) {
            this.callback.onDrag(view, action, motionEvent);
        }
    }

    /**
     * Consumes the long click even when dragging is disabled.
     */
    public boolean onLongClick(View view) {
        startDrag(view);
        return true;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        startDrag(view);
        return true;
    }
}
