/*
 * Draws a faint full circle as a track and a white arc over it that starts at twelve o'clock and
 * sweeps clockwise in proportion to the stored rate. The view is redrawn each time the rate is
 * set.
 */
package com.lordavia.musictracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the mix that fills as the sleep timer runs.
 */
public class RingView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float rate;

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0x33FFFFFF);
        progress.setStyle(Paint.Style.STROKE);
        progress.setStrokeWidth(stroke);
        progress.setStrokeCap(Paint.Cap.ROUND);
        progress.setColor(Color.WHITE);
    }

    /**
     * The part of the timer that has run, 0 to 1.
     */
    public void setTimeProgress(float rate) {
        // Values outside 0..1 are clamped, so 1.2 draws a full ring and a negative rate draws
        // none.
        this.rate = Math.max(0f, Math.min(1f, rate));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn centred on the oval's edge, so insetting by a full stroke width
        // keeps the stroke and its rounded caps inside the view.
        float inset = track.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        bounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawOval(bounds, track);
        // The sweep is 360 times the rate; a rate of 0.25 draws a quarter circle from the top.
        canvas.drawArc(bounds, -90, 360 * rate, false, progress);
    }
}
