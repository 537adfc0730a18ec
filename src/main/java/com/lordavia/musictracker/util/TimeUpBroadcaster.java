package com.lordavia.musictracker.util;

import android.content.Context;
import android.content.Intent;

public class TimeUpBroadcaster {
    public static final String ACTION_TIME_UP = "com.lordavia.musictracker.action.TIME_UP";

    /**
     * Tells the app's screens that the sleep timer ended (or was reset); it stays in the app.
     */
    public static void sendTimeUp(Context context, boolean timeUp) {
        Intent intent = new Intent(ACTION_TIME_UP);
        // Limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        // Receivers read "time_up". It is false for a reset.
        intent.putExtra("time_up", timeUp);
        context.sendBroadcast(intent);
    }
}
