/*
 * Player base that owns a single-thread scheduler for periodic ticks. Any scheduled task is
 * cancelled on stop and on destroy, and destroy also shuts the executor down.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public abstract class BasePlayBackControlsFragment extends BasePlayerFragment {
    private final Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };
    protected final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();
    private final Handler handler = new Handler();
    private ScheduledFuture<?> scheduledFuture;

    protected abstract void onTick();

    /**
     * cancel(false) lets a tick that is already running finish but stops further runs; nothing
     * happens when no task is scheduled.
     */
    protected void cancelScheduled() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelScheduled();
        // Runs after cancelling, so no new ticks start; a shut-down executor rejects later
        // scheduling, so this fragment instance cannot restart ticks.
        executor.shutdown();
    }

    @Override
    public void onStop() {
        super.onStop();

        cancelScheduled();
    }

}
