package com.lordavia.ad.stats;

import android.util.Log;

/**
 * Records ad callbacks, events and errors in the log.
 */
public class Tracker {
    /**
     * Uses category as the log tag: debug here, info for trackEvent, warn for trackError.
     */
    public void track(String category, String action) {
        Log.d(category, action);
    }

    public void trackEvent(String category, String action) {
        Log.i(category, action);
    }

    public void trackError(String category, String message) {
        Log.w(category, message);
    }
}
