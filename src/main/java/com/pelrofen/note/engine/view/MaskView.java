/*
 * Covers its whole visible area with a radial gradient, clear at a fixed centre and fading to gray
 * outward.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class MaskView extends View {

	private Paint maskPaint;
	private RadialGradient gradient;
	private Rect drawingRect;
	
	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		drawingRect = new Rect();
		// Centre (400, 400) and radius 600 are in pixels and do not follow the view size; CLAMP
		// keeps everything beyond the radius solid gray.
		gradient = new RadialGradient(400,400,600, Color.TRANSPARENT, Color.GRAY,Shader.TileMode.CLAMP);
		maskPaint.setShader(gradient);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		getDrawingRect(drawingRect);
		canvas.drawRect(drawingRect,maskPaint);
	}

}
