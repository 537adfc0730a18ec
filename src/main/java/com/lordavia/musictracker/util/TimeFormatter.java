/*
 * Turns a count of seconds into the elapsed-time text that DateUtils formats.
 */
package com.lordavia.musictracker.util;

import android.text.format.DateUtils;

public class TimeFormatter {
    /**
     * "M:SS" or "H:MM:SS".
     */
    public static String formatDuration(long seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }
}
