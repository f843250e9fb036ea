/*
 * Grid of note items that paints divider drawables behind its children. It places them under real
 * rows when the grid has more than two rows and at computed row positions otherwise. Column count
 * and vertical spacing are read from GridView's private fields through reflection, and a column
 * count of 0 skips dividers entirely. The drawable and its height come from setDivider and
 * setDividerHeight, which must be called before the grid draws with a nonzero column count.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.pelrofen.notes.R;

import java.lang.reflect.Field;

/**
 * GridView that draws a divider under each row. When there are two rows or
 * fewer, three dividers are drawn so that the background is filled.
 */
public class CustomGridView extends GridView
{

   private int dividerPadding;
   private int dividerHeight;
   /**
    * itemHeight and verticalSpace are used only in the empty-grid case, where no child exists to
    * measure.
    */
   private int itemHeight;
   private int verticalSpace;
   private Drawable divider;

   public CustomGridView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      initDimensions();
   }

   public CustomGridView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      initDimensions();
   }

   private void initDimensions()
   {
      // 5dp padding for the dividers
      dividerPadding = (int) (5 * getResources().getDisplayMetrics().density);
      itemHeight = getResources().getDimensionPixelSize(R.dimen.note_item_height);
      verticalSpace = getResources().getDimensionPixelSize(R.dimen.fragment_grid_vertical_space);
   }

   @Override
   protected void dispatchDraw(Canvas canvas)
   {
      int numColumns = readNumColumns();
      if (numColumns > 0)
      {
         // Rows are the child count divided by the column count, rounded up: 7 children in 3
         // columns give (7 + 2) / 3 = 3 rows. The variable is then reused to hold the child count
         // or the number of dividers.
         int childCount = (getChildCount() + numColumns - 1) / numColumns;
         if (childCount > 2)
         {
            childCount = getChildCount();
            Rect bounds = new Rect();
            View child;
            // Stepping by numColumns visits the first child of each row, indices 0, 3 and 6 in
            // that example. Each divider starts dividerPadding above that child's bottom and spans
            // the full measured width.
            for (int indexChild = 0; indexChild < childCount; indexChild += numColumns)
            {
               child = getChildAt(indexChild);
               bounds.set(0, child.getBottom() - dividerPadding, getMeasuredWidth(), child.getBottom() - dividerPadding
                  + dividerHeight);
               drawDivider(canvas, bounds);
            }
         }
         else if (childCount > 0)
         {
            childCount = 3;
            View child = getChildAt(0);
            Rect bounds = new Rect();
            int childTop = child.getBottom();
            // With one or two rows, dividers are spaced by the first child's height plus the
            // grid's vertical spacing, continuing past the real rows into empty space.
            int increaseHeight = child.getHeight() + readVerticalSpacing();
            for (int indexChild = 0; indexChild < childCount; ++indexChild)
            {
               bounds.set(0, childTop - dividerPadding, getMeasuredWidth(), childTop - dividerPadding + dividerHeight);
               drawDivider(canvas, bounds);
               childTop += increaseHeight;
            }
         }
         else
         {
            childCount = 3;
            Rect bounds = new Rect();
            // With no children, the spacing comes from the note item height and grid vertical
            // space dimensions, starting below the top padding.
            int childTop = getPaddingTop() + itemHeight;
            int increaseHeight = verticalSpace + itemHeight;
            for (int indexChild = 0; indexChild < childCount; ++indexChild)
            {
               bounds.set(0, childTop - dividerPadding, getMeasuredWidth(), childTop - dividerPadding + dividerHeight);
               drawDivider(canvas, bounds);
               childTop += increaseHeight;
            }
         }
      }
      // Dividers are drawn before the children, so the items paint over them.
      super.dispatchDraw(canvas);
   }

   public void setDivider(Drawable divider)
   {
      this.divider = divider;
   }

   public void setDividerHeight(int dividerHeight)
   {
      this.dividerHeight = dividerHeight;
   }

   private void drawDivider(Canvas canvas, Rect bounds)
   {
      divider.setBounds(bounds);
      divider.draw(canvas);
   }

   /**
    * Returns GridView's private mNumColumns. On any reflection error it prints the stack trace and
    * returns 0, which makes dispatchDraw skip all dividers.
    */
   public int readNumColumns()
   {
      try
      {
         Field field = GridView.class.getDeclaredField("mNumColumns");
         field.setAccessible(true);
         return field.getInt(this);
      }
      catch (NoSuchFieldException nsfe)
      {
         nsfe.printStackTrace();
      }
      catch (IllegalArgumentException iae)
      {
         iae.printStackTrace();
      }
      catch (IllegalAccessException iae)
      {
         iae.printStackTrace();
      }
      // Just ignore the error and return 0
      return 0;
   }

   /**
    * Reads mVerticalSpacing the same way. A failure yields 0, so grids with one or two rows space
    * their dividers by child height alone.
    */
   public int readVerticalSpacing()
   {
      try
      {
         Field field = GridView.class.getDeclaredField("mVerticalSpacing");
         field.setAccessible(true);
         return field.getInt(this);
      }
      catch (NoSuchFieldException nsfe)
      {
         nsfe.printStackTrace();
      }
      catch (IllegalArgumentException iae)
      {
         iae.printStackTrace();
      }
      catch (IllegalAccessException iae)
      {
         iae.printStackTrace();
      }
      // Just ignore the error and return 0
      return 0;
   }
}
