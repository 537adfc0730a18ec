/*
 * Tracks whether any activity is started and keeps foreground, background and visibility flags,
 * along with ad-state flags that other code reads and changes through public setters. A lifecycle
 * tracker counts started activities, so the background flags change only on the first start and
 * the last stop. The class is also the config listener: an outdated config triggers a reload, and
 * a loaded config is marked, handed to the ad manager, and announced by broadcast when it was not
 * remote.
 */
package com.lordavia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.lordavia.ad.AdConfigLoader;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdsConfig;

/**
 * <p>Title: 检测程序是否在后台
 */
public class AdBaseApplication extends MultiDexApplication implements AdConfigLoader.ConfigListener {
    private boolean visible = false;// 程序是否可见
    private boolean configLoaded = false;// 配置是否已加载
    private boolean inBackground = false;// 是否在后台
    private boolean adSuppressed = false;// 是否不显示广告
    private boolean adReady = false;// 广告是否已准备好，
    private ActivityTracker tracker;

    /**
     * Counts activities between start and stop, so the count goes from 0 to 1 on returning to the
     * foreground and from 1 to 0 on leaving it. When moving between two activities, the platform
     * starts the second before stopping the first, so the count stays above zero and no background
     * flip happens.
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private int activityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activityCount == 0) {
                setVisible();
                exitBackground();
            }
            ++activityCount;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            --activityCount;
            if (activityCount == 0) {
                enterBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public AdBaseApplication() {
    }

    private void setVisible() {
        visible = true;
    }

    @Override
    public void onConfigOutdated() {
        AdConfigLoader.loadConfig(this);
    }

    public void enterBackground() {
        inBackground = true;
    }

    public void exitBackground() {
        inBackground = false;
    }

    public boolean isAdSuppressed() {
        return adSuppressed;
    }

    public boolean isAdReady() {
        return adReady;
    }

    /**
     * 程序是否可见
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 程序是否在后台
     */
    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * Clears suppression, background and readiness, but leaves the visible and configLoaded flags
     * as they are.
     */
    public void resetAdState() {
        adSuppressed = false;
        inBackground = false;
        adReady = false;
    }

    public void clearVisible() {
        visible = false;
    }

    public void suppressAds() {
        adSuppressed = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.getInstance().setInitCallback(new AdManager.InitCallback() {
        });
        // The tracker is kept in a field so that onTerminate can unregister the same instance.
        tracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(tracker);
    }

    @Override
    public void onTerminate() {
        if (tracker != null) {
            unregisterActivityLifecycleCallbacks(tracker);
        }
        super.onTerminate();
    }

    /**
     * Becoming ready also lifts any earlier suppression.
     */
    public void markAdReady() {
        adSuppressed = false;
        adReady = true;
    }

    public void setConfigLoaded(boolean configLoaded) {
        this.configLoaded = configLoaded;
    }

    @Override
    public void onConfigLoaded(AdsConfig config, boolean remote) {
        setConfigLoaded(true);
        AdManager.getInstance().applyConfig(config);
        // A config that is not remote is announced with a broadcast on a fixed action string so
        // receivers can react; a remote config is only applied.
        if (!remote) {
            Intent configIntent = new Intent("com.lordavia.ad.action.configuration.load");
            configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(configIntent);
        }
    }
}
