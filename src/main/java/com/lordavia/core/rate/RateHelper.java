/*
 * Decides whether to show a rate prompt and records, in a private preferences file, that the user
 * chose to rate. promptIfNeeded is the entry point: it does nothing when the activity is gone, a
 * dialog is already up, or the app counts as rated. The dialog's positive button calls rateApp,
 * which stores the rated flag, opens the channel's store, and notifies the context if it
 * implements RateCallback. A static flag tracks an open dialog so repeated calls do not stack
 * dialogs, and a start-up counter in the same file is capped at three by a deprecated incrementer.
 */
package com.lordavia.core.rate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lordavia.whitenoise.R;
import com.lordavia.core.market.AppCoreManager;

import java.lang.ref.WeakReference;

public class RateHelper {
    @SuppressWarnings("unused")
    private static final String PREF_FILE_NAME = "rate";
    public static final String KEY_COMMENTED = "is_commented";
    @SuppressWarnings("unused")
    public static final String KEY_START_TIMES = "start_up_times";
    @SuppressWarnings("unused")
    public static final int DEFAULT_START_TIMES = 0;
    @SuppressWarnings("unused")
    public static final int MAX_START_UP_TIMES = 3;
    /**
     * Set after show() and cleared by the dismiss listener; one flag is shared by all activities.
     */
    private static boolean dialogShowing;

    @SuppressWarnings("unused")
    public static int getStartUpTimes(Context context) {
        return getPrefs(context).getInt(KEY_START_TIMES, DEFAULT_START_TIMES);
    }

    /**
     * 标记为已评分并打开对应的应用商店
     */

    public static void rateApp(Context context) {
        // The flag is saved before the store opens, so it stays set even if no store activity can
        // be started.
        setRated(context, true);
        AppCoreManager.getInstance().openStore(context, context.getPackageName());
        if (context instanceof RateCallback) {
            ((RateCallback) context).onRateRequested();
        }
    }

    /**
     * 如果已评论,则不再弹出评论框
     *
     * @param context 上下文
     * @return 如果已评论则返回false
     */
    @SuppressWarnings("RedundantIfStatement")
    private static boolean shouldPromptRate(Context context) {
        if (isRated(context)) return false;
        return true;
    }

    /**
     * 是否已评分
     *
     * @return true：已评分
     */
    public static boolean isRated(Context context) {
        // 非谷歌及三星渠道永远认为已评
        if (!AppCoreManager.getInstance().isGooglePlay()
                && !AppCoreManager.getInstance().isSamsung()) {
            // Channels other than store types 1, 8 and 9 return true here, so they never see the
            // prompt whatever the stored flag says.
            return true;
        }
        return getPrefs(context).getBoolean(KEY_COMMENTED, false);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public static void incrementStartUpTimes(Context context) {
        int times = getStartUpTimes(context);
        // Stops counting at MAX_START_UP_TIMES, so a stored 3 stays 3.
        if (times < MAX_START_UP_TIMES) {
            saveStartUpTimes(context, times + 1);
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public interface RateCallback {
        void onRateRequested();
    }

    /**
     * 显示评论弹窗
     *
     * @param activityRef 需要弹出评论弹窗的Activity
     */
    private static void showRateDialog(final WeakReference<Activity> activityRef) {
        if (activityRef.get() == null) return;
        View view = LayoutInflater.from(activityRef.get())
                .inflate(R.layout.layout_comment_dialog, null);
        // Checked after inflating, so a finishing activity gets no dialog and dialogShowing stays
        // false.
        if (activityRef.get().isFinishing()) return;
        new AlertDialog.Builder(activityRef.get())
                .setView(view)
                .setPositiveButton(R.string.goto_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp(activityRef.get());
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                })
                .show();
        // Set only after show() returns; the dismiss listener resets it whether a button or a back
        // press closes the dialog.
        dialogShowing = true;
    }

    @SuppressWarnings("SameParameterValue")
    private static void setRated(Context context, boolean rated) {
        getPrefs(context).edit().putBoolean(KEY_COMMENTED, rated).apply();
    }

    @SuppressWarnings("SameParameterValue")
    private static void saveStartUpTimes(Context context, int times) {
        getPrefs(context).edit().putInt(KEY_START_TIMES, times).apply();
    }

    /**
     * 启动评论弹窗
     *
     * @param activityRef 需要弹出评论弹窗的Activity
     */
    public static void promptIfNeeded(final WeakReference<Activity> activityRef) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        // The live activity serves as the Context for the rated check.
        if (dialogShowing || !shouldPromptRate(activity)) return;
        showRateDialog(activityRef);
    }
}
