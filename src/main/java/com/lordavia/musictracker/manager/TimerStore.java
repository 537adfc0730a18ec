package com.lordavia.musictracker.manager;

/**
 * Lazily created singleton that holds a single position value.
 */
public class TimerStore {
    static TimerStore instance;
    private long positionMs;

    public static final TimerStore getInstance() {
        if (instance == null) {
            instance = new TimerStore();
        }
        return instance;
    }

    public long getPosition() {
        return positionMs;
    }

    /**
     * Only the second argument is stored. The first is ignored.
     */
    public void setPosition(long sleepMs, long positionMs) {
        this.positionMs = positionMs;
    }
}
