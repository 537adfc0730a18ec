package com.lordavia.musictracker.util;

import android.os.AsyncTask;

public class AsyncExecutor {
    /**
     * Runs the task on the shared pool, so tasks don't wait for each other.
     */
    public static void execute(AsyncTask<Object, ?, ?> task) {
        // Plain execute() would queue the task behind others on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
