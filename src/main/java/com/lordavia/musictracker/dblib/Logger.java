/*
 * Takes a log message and drops it, since log has an empty body.
 */
package com.lordavia.musictracker.dblib;

public final class Logger {

    public static void log(String msg) {
    }
}
