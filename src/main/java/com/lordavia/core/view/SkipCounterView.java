/*
 * Round countdown button that draws a filled circle, a progress arc growing clockwise from the
 * top, and either the whole seconds left or a skip label. start launches a background thread that
 * lowers remainingMs in 100 ms steps, requests redraws and calls onTimeout at the end. cancel
 * stops that thread, zeroes the time and calls onStop. onMeasure sizes the view and fits both
 * labels into two thirds of it, and onDraw then uses their cached sizes and bounds. setDuration
 * must come before start, since it also resets remainingMs.
 */
package com.lordavia.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lordavia.whitenoise.R;

import java.util.ArrayList;
import java.util.List;

/****
 *  倒计时视图
 */

public class SkipCounterView extends View implements Runnable {


    /**
     * Caches a text together with the size and bounds that fitLabelText computed for it.
     */
    private final class Label {

        Rect bounds;
        String text;
        float textSize;

        Label(String text) {
            this.text = text;
            bounds = new Rect();
        }
    }

    private TimeoutListener timeoutListener;

    /**
     * Index 0 holds the skip text; index 1 holds "9", a sample digit used to size the seconds.
     */
    private List<Label> labels = null;

    private long durationMs = 6000L;

    /**
     * Written on the timer thread and read in onDraw on the UI thread.
     */
    private long remainingMs = durationMs;

    private boolean running = false;

    private RectF arcBounds = new RectF();

    private Paint arcPaint;

    private Paint circlePaint;

    private TextPaint textPaint;

    private Thread timerThread;


    public SkipCounterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);

        // SRC_IN keeps the arc only where it overlaps pixels already drawn, such as the filled
        // circle.
        arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.SANS_SERIF);


        arcPaint.setColor(Color.WHITE);
        circlePaint.setColor(Color.BLACK);

        labels = new ArrayList<>();
        labels.add(new Label(getContext().getString(R.string._skip)));
        labels.add(new Label("9"));

        // In the layout preview this shows a full ring and the skip label.
        if (isInEditMode()) {
            remainingMs = 0;
        }

    }


    /**
     * Every call starts a new thread; remainingMs is not reset here, so starting after a finished
     * run ends at once.
     */
    public void start() {
        running = true;
        timerThread = new Thread(this);
        timerThread.start();
    }

    public void cancel() {
        running = false;
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }

        // Zeroing makes the next draw show a full ring and the skip label.
        remainingMs = 0;

        postInvalidate();
        if (timeoutListener != null && !running) {
            timeoutListener.onStop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = getWidth() / 2;
        final int h = getHeight() / 2;

        // Example: durationMs 6000 and remainingMs 4500 give 1500 / 6000 * 360 = 90 degrees.
        final float sweep = (float) (durationMs - remainingMs) / durationMs * 360;

        canvas.drawCircle(w, h, w, circlePaint);
        // 270 degrees is the top of the circle, and the sweep runs clockwise.
        canvas.drawArc(arcBounds, 270, sweep, false, arcPaint);

        // Below 1000 ms the skip label is shown; otherwise whole seconds, so 4500 shows "4".
        Label label = labels.get(remainingMs < 1000 ? 0 : 1);

        textPaint.setTextSize(label.textSize);
        String text = remainingMs < 1000 ? label.text : Long.toString(remainingMs / 1000);

        // Centred with the bounds measured for the label's own text, so the seconds use the bounds
        // of "9".
        canvas.drawText(text, w - label.bounds.width() / 2 - label.bounds.left,
                h - label.bounds.height() / 2 - label.bounds.top, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 90 px is used when the parent sets no size, and is the cap under AT_MOST.
        int w = 90;
        int h = 90;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            w = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            w = Math.min(w, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            h = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            h = Math.min(h, heightSize);
        }

        setMeasuredDimension(w, h);

        // Example: w 100 gives 100 / 3 * 2 = 33 * 2 = 66 in integer arithmetic.
        final int labelW = w / 3 * 2;
        final int labelH = h / 3 * 2;

        for (Label label : labels) {
            fitLabelText(labelW, labelH, label);
        }

        setArcBounds(w, h);
    }

    @Override
    public void run() {

        try {
            // With 6000 ms this runs 60 times, about 6 s.
            while (running && remainingMs > 0) {
                postInvalidate();
                remainingMs -= 100;
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {

        }

        // Fires if the loop ended while still running, or with at most 100 ms left, which also
        // holds once cancel has zeroed remainingMs.
        if (timeoutListener != null && (running || remainingMs <= 100)) {
            timeoutListener.onTimeout();
        }
    }


    public interface TimeoutListener {
        void onTimeout();

        void onStop();
    }

    public void setDuration(final long durationMs) {
        this.durationMs = durationMs;
        this.remainingMs = this.durationMs;
    }

    public void setOnTimeOutListener(final TimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    private void setArcBounds(final int w, final int h) {
        // The 2 px inset is half of the 4 px stroke, so the ring stays inside the view.
        arcBounds.left = 2;
        arcBounds.right = w - 2;
        arcBounds.top = 2;
        arcBounds.bottom = h - 2;
    }

    private void fitLabelText(final int maxW, final int maxH, final Label label) {
        float size = maxH;

        textPaint.setTextSize(size);
        textPaint.getTextBounds(label.text, 0, label.text.length(), label.bounds);

        if (label.bounds.width() > maxW) {
            // Example: maxH 60 gives a text 120 wide when maxW is 60, so the size becomes 60 * 60
            // / 120 = 30.
            size = maxW * size / label.bounds.width();
            textPaint.setTextSize(size);
            textPaint.getTextBounds(label.text, 0, label.text.length(), label.bounds);
        }

        label.textSize = size;

    }
}
