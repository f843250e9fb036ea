/*
 * Round play button that draws one of two icons centered in its measured box. While playing is
 * true, it also draws an outlined pie slice behind the icon whose sweep follows sweepProgress.
 * Clicks go to a RecordClickListener. stopPlaying stops the PlayerController, restores the play
 * icon and redraws, and it runs when the alpha changes, when the view is hidden and when it leaves
 * its window.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelrofen.audio.PlayerController;
import com.pelrofen.notes.R;

public class RecordPlayView extends View
{
    PlayerController audioPlayer;
    boolean playing;
    Drawable playIcon;
    Drawable playingIcon;
    Drawable currentIcon;
    private RectF arcBounds;
    private Paint arcPaint;
    private float iconRadius;
    private int contentWidth;
    private int contentHeight;
    int progressMs;
    float sweepProgress;
    String path;
    
    public RecordPlayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.playIcon = this.getResources().getDrawable(R.drawable.ic_play_record).mutate();
        this.playingIcon = this.getResources().getDrawable(R.drawable.ic_record_playing).mutate();
        // The radius comes from the play icon's width and sets the square bounds of both icons and
        // of the arc, all centered on the origin.
        this.iconRadius = this.playIcon.getIntrinsicWidth() / 2.0f;
        this.playIcon.setBounds((int)(-this.iconRadius), (int)(-this.iconRadius), (int)this.iconRadius, (int)this.iconRadius);
        this.playingIcon.setBounds((int)(-this.iconRadius), (int)(-this.iconRadius), (int)this.iconRadius, (int)this.iconRadius);
        this.currentIcon = this.playIcon;
        this.arcBounds = new RectF(-this.iconRadius, -this.iconRadius, this.iconRadius, this.iconRadius);
        (this.arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeWidth(6.0f);
        // The sweep gradient is centered at the origin, which is the icon center after onDraw
        // translates the canvas.
        this.arcPaint.setShader(new SweepGradient(0.0f, 0.0f, -7479748, -13782528));
        this.setOnClickListener((View.OnClickListener)new RecordClickListener(this));
    }
    
    protected void onDraw(final Canvas canvas) {
        canvas.save();
        // Integer division; a content width of 61 gives 30.
        canvas.translate(this.contentWidth / 2, this.contentHeight / 2);
        if (this.playing) {
            canvas.save();
            // Rotating by -90 degrees starts the sweep at the top. A sweepProgress of 0.25 gives a
            // 90-degree slice drawn clockwise.
            canvas.rotate(-90.0f);
            canvas.drawArc(this.arcBounds, 0.0f, 360.0f * this.sweepProgress, true, this.arcPaint);
            canvas.restore();
        }
        this.currentIcon.draw(canvas);
        canvas.restore();
    }
    
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The measure specs are ignored. The size is the padding plus the current icon plus 12
        // pixels, and these values also place the center in onDraw.
        this.contentWidth = this.getPaddingLeft() + this.getPaddingRight() + this.currentIcon.getIntrinsicWidth() + 12;
        this.contentHeight = this.getPaddingTop() + this.getPaddingBottom() + this.currentIcon.getIntrinsicHeight() + 12;
        this.setMeasuredDimension(this.contentWidth, this.contentHeight);
    }
    
    public void setPath(final String path) {
        this.path = path;
    }
    
    public void setIconAlpha(final int alpha) {
        // Keeps only the low byte; for example, 300 becomes 44.
        final int value = alpha & 0xFF;
        this.playIcon.setAlpha(value);
        this.playingIcon.setAlpha(value);
        this.stopPlaying();
        this.invalidate();
    }
    
    public void stopPlaying() {
        if (this.playing) {
            // audioPlayer must be non-null whenever playing is true.
            this.audioPlayer.stop();
            this.playing = false;
            this.currentIcon = this.playIcon;
            this.invalidate();
        }
    }
    
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // Both INVISIBLE and GONE stop playback.
        if (visibility != View.VISIBLE) {
            this.stopPlaying();
        }
    }
    
    protected void onDetachedFromWindow() {
        this.stopPlaying();
        super.onDetachedFromWindow();
    }
}
