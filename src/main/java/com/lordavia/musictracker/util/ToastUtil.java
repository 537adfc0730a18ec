/*
 * Shows a toast with a string resource for the given duration constant.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
