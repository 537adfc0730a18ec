/*
 * Displays the sleep-timer countdown. startCountdown creates a java.util.Timer that posts
 * tickRunnable to a Handler once a second, moving the UI update from the Timer thread to the
 * thread that built the view. Each tick reads the remaining time from the SleepTimer singleton and
 * shows it, or, once a second or less remains, restores the idle label and cancels the timer.
 * Attaching starts ticking and detaching cancels it.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.whitenoise.R;
import com.lordavia.musictracker.timer.SleepTimer;

import java.util.Timer;
import java.util.TimerTask;

public class CounterDownClockView extends LinearLayout {
    private TextView counterText;
    private Timer timer;

    public CounterDownClockView(Context context) {
        super(context);
        initView();
    }

    public CounterDownClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CounterDownClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_counter, this, true);
        counterText = (TextView) findViewById(R.id.counter_tv);
    }

    final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick queued before a stop leaves the idle label alone.
            if (timer == null) return;
            // For example, 65000 ms becomes 65 seconds and is shown as 01:05.
            long millisUntilFinished = SleepTimer.getInstance().getRemainingMillis();
            // Countdown ends when one second or less remains, restoring the idle label and
            // stopping the timer.
            if (millisUntilFinished <= 1000 && timer != null) {
                resetCounter();
            } else {
                counterText.setText(DateUtils.formatElapsedTime(millisUntilFinished / 1000));
            }
        }
    };
    /**
     * Bound to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();

    /**
     * Calls timer.cancel, so the timer must be non-null; each caller checks this first.
     */
    private void resetCounter() {
        counterText.setText(R.string.timer_set);
        timer.cancel();
        timer = null;
    }

    /**
     * With no running timer, starts ticking after one second and, for positive input, shows the
     * value one second lower (90000 shows 01:29). With a timer running, only a negative value
     * stops it.
     */
    public void startCountdown(long millisUntilFinished) {
        if (this.timer == null) {
            this.timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(tickRunnable);
                }
            };
            timer.schedule(task, 1000, 1000);
            if (millisUntilFinished > 0) {
                counterText.setText(DateUtils.formatElapsedTime((millisUntilFinished - 1000) / 1000));
            }
        } else if (millisUntilFinished < 0) {
            resetCounter();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Zero starts ticking without setting initial text; the first tick shows the real
        // remaining time or resets the label.
        startCountdown(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the Timer thread from posting ticks to a detached view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
