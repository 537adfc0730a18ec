/*
 * Base activity that decides, each time it becomes visible, whether to show a counted interstitial
 * at once or post a delayed rate-or-ad prompt. onStart reads and updates flags on the
 * AdBaseApplication, onStop marks the next start as ad-ready and cancels any pending prompt, and a
 * timed checker stamps when the app went to the background. A result from a started activity sets
 * a flag that makes the next onStart skip both the interstitial and the prompt. Outside an
 * AdBaseApplication, onStart and onStop do nothing beyond the framework calls.
 */
package com.lordavia.core.component;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdsListener;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.rate.RateHelper;

import java.lang.ref.WeakReference;

public abstract class AdBaseActivity extends AppCompatActivity implements AdsListener {


    /**
     * Records when the app was hidden; onStop stamps it and each onStart branch below resets it.
     */
    private ResumeChecker resumeChecker = new TimedResumeChecker();

    private class TimedResumeChecker implements ResumeChecker {
        /**
         * Wall-clock milliseconds of the last hide; 0 means nothing is recorded since the last
         * reset.
         */
        private long lastHiddenTime;

        @Override
        public boolean isTimedOut() {
            if (lastHiddenTime == 0) {
                return false;
            }
            long ts = System.currentTimeMillis();
            // Example: hidden at 1,000,000 and checked at 1,025,000 gives 25000 > 20000, so true;
            // checked at 1,010,000 gives false and moves the stamp to 1,010,000, restarting the 20
            // s window.
            if (ts - lastHiddenTime > 20000L) return true;
            lastHiddenTime = ts;
            return false;
        }

        @Override
        public void reset() {
            lastHiddenTime = 0;
        }

        @Override
        public void onHidden() {
            lastHiddenTime = System.currentTimeMillis();
        }
    }

    public interface ResumeChecker {

        boolean isTimedOut();

        void reset();

        void onHidden();
    }

    /**
     * Set in onActivityResult, then read and cleared at the end of onStart.
     */
    private boolean returnedFromActivity = false;

    /**
     * Bound to the main looper so the delayed prompt runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Kept so a later onStart or onStop can remove it before it fires.
     */
    private DelayedPopupTask popupTask;

    private void showRateOrAdIfForeground() {
        // Proceeds only if the application still reports ads suppressed when the delayed task
        // runs.
        if (!((AdBaseApplication) getApplication()).isAdSuppressed()) {
            logDebug("show RateDialog or show interstitial Ad canceled because activity stopped ");
            return;
        }

        showInterstitialAd();
    }

    protected void resetResumeTimer(){
        if (resumeChecker != null) {
            resumeChecker.reset();
        }
    }

    public void showInterstitialAd() {
        // The weak reference does not stop the activity from being garbage collected.
        RateHelper.promptIfNeeded(new WeakReference<>(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        returnedFromActivity = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!(getApplication() instanceof AdBaseApplication)) return;
        AdBaseApplication app = (AdBaseApplication) getApplication();

        app.suppressAds();

        // Read before the interstitial call and clearVisible, so the branch below sees the earlier
        // state.
        boolean adReady = app.isAdReady();

        // isVisible must be read here, before clearVisible resets it.
        if (!(returnedFromActivity || app.isVisible()) && app.isConfigLoaded()) {
            AdManager.getInstance().showInterstitialOnCount(this, null);
        }

        app.clearVisible();

        if (returnedFromActivity) {
            app.resetAdState();
            if (resumeChecker != null) {
                resumeChecker.reset();
            }
        } else if (adReady) {
            resetIfTimedOut(app);
            if (resumeChecker != null) {
                resumeChecker.reset();
            }
            logDebug("planB try to delay popup rate or ad ");
            // Removing the older task keeps at most one prompt pending across quick stop/start
            // cycles.
            if (popupTask != null) {
                handler.removeCallbacks(popupTask);
            }
            popupTask = new DelayedPopupTask();


            // After 1500 ms the task calls showRateOrAdIfForeground.
            handler.postDelayed(popupTask, 1500L);
        }
        returnedFromActivity = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!(getApplication() instanceof AdBaseApplication)) return;

        AdBaseApplication app = (AdBaseApplication) getApplication();

        // Marks the next start as ad-ready and drops a prompt that has not fired yet.
        if (app.isAdSuppressed()) {
            logDebug( "planB last topMostActivityStopped try to reset delay runnable");
            app.markAdReady();
            if (popupTask != null) {
                handler.removeCallbacks(popupTask);
                popupTask = null;
            }
        }

        // The hide time is stamped only when the application reports it is in the background.
        if (resumeChecker != null && app.isInBackground()) {
            logDebug( " resumeChecker.onHidden() isEntryBackground:" + app.isInBackground());
            resumeChecker.onHidden();
        }

    }


    private void resetIfTimedOut(AdBaseApplication app) {
        if (resumeChecker != null && resumeChecker.isTimedOut()) {
            resetResumeTimer();
        }
    }

    private final class DelayedPopupTask implements Runnable {
        @Override
        public void run() {
            if (getApplication() == null || !(getApplication() instanceof AdBaseApplication))
                return;
            showRateOrAdIfForeground();
        }
    }

    @Deprecated
    @Override
    public void reloadAds() {

    }

    private void logDebug(String message) {
    }

}
