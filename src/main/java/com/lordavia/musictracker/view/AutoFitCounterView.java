package com.lordavia.musictracker.view;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The sleep timer's countdown, "H:MM:SS" left, ticking each second and telling how much of the
 * time has run.
 */
public class AutoFitCounterView extends AppCompatTextView {
    private static final long TICK_MS = 1000;
    private long total;
    private long end;
    private OnTimeTickListener tickListener;

    public interface OnTimeTickListener {
        void onProgress(float rate);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime ignores changes to the wall clock. The clamp keeps a late tick at 0.
            long left = Math.max(0, end - SystemClock.elapsedRealtime());
            show(left);
            if (left > 0) {
                // The last wait is shortened so 0 shows on time: 2500 ms left ticks after 1000,
                // 1000, then 500.
                postDelayed(this, Math.min(TICK_MS, left));
            }
        }
    };

    public AutoFitCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeTickListener(OnTimeTickListener listener) {
        this.tickListener = listener;
    }

    /**
     * Counts down targetTime ms of a timer startTime ms long; 0 stops it.
     */
    public void startCountdown(long startTime, long targetTime) {
        removeCallbacks(tick);
        // total is at least targetTime, so progress stays within 0..1. With start 600000 and
        // target 900000, total is 900000.
        total = Math.max(startTime, targetTime);
        end = SystemClock.elapsedRealtime() + targetTime;
        if (targetTime > 0) {
            tick.run();
        } else {
            show(0);
        }
    }

    /**
     * Stops ticking and shows the time left after elapsed ms.
     */
    public void restoreCountdown(long elapsed) {
        removeCallbacks(tick);
        // Does not restart ticking.
        show(Math.max(0, total - elapsed));
    }

    private void show(long left) {
        // Rounds up, so "0:00" appears only at the end: 1500 ms shows "0:02".
        setText(DateUtils.formatElapsedTime((left + 999) / 1000));
        if (tickListener != null) {
            // A total of 0 reports 0 rather than dividing by zero.
            tickListener.onProgress(total > 0 ? 1f - (float) left / total : 0f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so it does not run after detach.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
