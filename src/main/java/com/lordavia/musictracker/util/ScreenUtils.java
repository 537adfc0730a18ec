/*
 * Reports screen sizes in pixels and converts dp to pixels through DisplayUtils.
 */
package com.lordavia.musictracker.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.lordavia.ad.network.DisplayUtils;

public class ScreenUtils {
    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The whole display's height, system bars included.
     */
    public static int getRealHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole physical display, so the result can exceed
        // getScreenHeight by the height of the status and navigation bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
