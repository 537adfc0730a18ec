/*
 * Passes messages to LogHelper; log and debug both write at debug level, logInfo at info level.
 */
package com.lordavia.musictracker.util;

import com.android.uamp.utils.LogHelper;

public class LogUtil {
    public static void log(String tag, String message) {
        LogHelper.debug(tag, message);
    }

    public static void debug(String tag, String message) {
        LogHelper.debug(tag, message);
    }

    public static void logInfo(String tag, String message) {
        LogHelper.info(tag, message);
    }
}
