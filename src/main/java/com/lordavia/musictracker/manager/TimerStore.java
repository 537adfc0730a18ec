package com.lordavia.musictracker.manager;

/**
 * Lazily created singleton that holds the length of the running sleep timer, 0 when none runs.
 */
public class TimerStore {
    static TimerStore instance;
    private long sleepTimeMs;

    public static final TimerStore getInstance() {
        if (instance == null) {
            instance = new TimerStore();
        }
        return instance;
    }

    public long getSleepTime() {
        return sleepTimeMs;
    }

    /**
     * Only the second argument is stored. The first is ignored.
     */
    public void setSleepTime(long elapsedMs, long sleepTimeMs) {
        this.sleepTimeMs = sleepTimeMs;
    }
}
