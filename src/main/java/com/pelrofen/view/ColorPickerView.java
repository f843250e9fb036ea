package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Custom colour palette: the hue runs left to right, white at the top turns into the pure hue in
 * the middle and into black at the bottom. A touch moves the marker; lifting the finger reports
 * the old and the new colour to the listener.
 */
public class ColorPickerView extends View {
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint huePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = new float[3];
    private float markerX;
    private float markerY;
    private int color = Color.RED;
    private OnValueChangeListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.markerPaint.setStyle(Paint.Style.STROKE);
        this.markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the marker to the colour; before the first layout it waits until the size is known. */
    public void setColor(int color) {
        if (getWidth() == 0) {
            post(new ColorPickerRunnable(this, color));
            return;
        }
        this.color = color;
        Color.colorToHSV(color, this.hsv);
        float half = getHeight() / 2f;
        this.markerX = this.hsv[0] / 360f * getWidth();
        this.markerY = this.hsv[2] < 1f ? half + (1f - this.hsv[2]) * half : this.hsv[1] * half;
        invalidate();
    }

    private int colorAt(float x, float y) {
        float half = getHeight() / 2f;
        this.hsv[0] = 360f * x / getWidth();
        this.hsv[1] = y < half ? y / half : 1f;
        this.hsv[2] = y < half ? 1f : 1f - (y - half) / half;
        return Color.HSVToColor(this.hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.huePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        this.shadePaint.setShader(new LinearGradient(0, 0, 0, h, new int[]{0xFFFFFFFF, 0x00FFFFFF, 0x00000000, 0xFF000000},
                new float[]{0f, 0.5f, 0.5f, 1f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), this.huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), this.shadePaint);
        // The marker ring is black on light colours and white on dark ones.
        this.markerPaint.setColor(this.markerY < getHeight() / 2f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(this.markerX, this.markerY, 6 * getResources().getDisplayMetrics().density, this.markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.markerX = Math.max(0f, Math.min(event.getX(), getWidth() - 1));
        this.markerY = Math.max(0f, Math.min(event.getY(), getHeight()));
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int oldColor = this.color;
            this.color = colorAt(this.markerX, this.markerY);
            if (this.listener != null) {
                this.listener.onValueChanged(oldColor, this.color);
            }
        }
        return true;
    }
}
