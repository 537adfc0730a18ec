/*
 * Sets up the application process and serves as its sleep-timer listener and track source.
 * onCreate configures logging, then the ad channel, then stores the installed version code in
 * default shared preferences, then builds the global image loader, and finally hands the context
 * and a new ad controller to other singletons. Timer progress is mirrored into TimerStore, and
 * time-up clears it, broadcasts, and raises a flag that callers read with isTimeUpPending and
 * reset with clearTimeUp. firstRun starts true and only setVisible turns it false for the rest of
 * the process.
 */
package com.lordavia.musictracker;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import app.mirevel.AdController;

import com.android.uamp.TrackProvider;
import com.android.uamp.callback.SleepTimerCallback;
import com.android.uamp.utils.LogHelper;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdUnitProvider;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.market.AppCoreManager;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.manager.AppActions;
import com.lordavia.musictracker.manager.TimerStore;
import com.lordavia.musictracker.util.FileUtil;
import com.lordavia.musictracker.util.LogUtil;
import com.lordavia.musictracker.util.TimeUpBroadcaster;
import com.lordavia.userdatacollection.core.ConsentManager;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

/**
 * Application object that also serves as the playback callback and track provider, so playback
 * events update TimerStore and the flag returned by isTimeUpPending.
 */
public class MusicApp extends AdBaseApplication implements SleepTimerCallback, TrackProvider {
    /**
     * Once setVisible sets this false, no shown code sets it back to true, so isFirstRun stays
     * false for the life of the process.
     */
    private boolean firstRun = true;
    private boolean timeUpPending = false;

    private void initAds() {
        AppCoreManager.detectChannel("google_play_free");
        // A channel other than Google Play or Samsung calls setConfigLoaded(false) before
        // AdManager.init runs; for those two stores the flag is left as the base class has it.
        if (!AppCoreManager.getInstance().isGooglePlay()
                && !AppCoreManager.getInstance().isSamsung()) {
            setConfigLoaded(false);
        }
        String channelName = AppCoreManager.getInstance().getChannelName();
        AppCoreManager.getInstance().getChannelType();
        AdUnitProvider adUnitProvider = new AdUnitProvider();
        // AdManager.init receives this application, the asset name "config.json", the channel name
        // read just above and a fresh AdUnitProvider.
        AdManager.init(this, "config.json", channelName, adUnitProvider);
    }

    @Override
    public void onTimerCleared() {
        // Clears the stored sleep time before broadcasting the time-up event.
        TimerStore.getInstance().setSleepTime(0, 0);
        //广播通知闹钟时间到
        TimeUpBroadcaster.sendTimeUp(this, false);
    }

    @Override
    public void onTimerProgress(long elapsedMillis, long sleepTimeMillis) {
        // TimerStore stores only sleepTimeMillis, so elapsedMillis reaches the store but is not
        // kept there.
        TimerStore.getInstance().setSleepTime(elapsedMillis, sleepTimeMillis);
    }

    @Override
    public boolean isTimeUpPending() {
        // Starts false, is set true by onTimeUp and is set false by clearTimeUp.
        return timeUpPending;
    }

    @Override
    public void clearTimeUp() {
        timeUpPending = false;
    }

    @Override
    public void onTimeUp() {
        // Runs the same reset and time-up broadcast as onTimerCleared before raising the flag.
        onTimerCleared();
        // A second onTimeUp before clearTimeUp leaves the flag true and repeats the reset and
        // broadcast.
        timeUpPending = true;
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first so the base application's setup is done before logging and ads
        // are configured.
        super.onCreate();

        LogHelper.configureLogging(this);//控制是否显示日志


        initAds();


        PackageInfo pInfo = null;
        try {
            // Flags 0 asks for no extra package details; only versionCode is read below.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            //保存当前版本
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            // apply() writes asynchronously, and the key is overwritten with the current version
            // code on every launch.
            preferences.edit().putInt("APP_CURRENT_VERSION_CODE", pInfo.versionCode)
                    .apply();

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no version code is saved and startup continues with the
            // image loader.
            e.printStackTrace();
        }

        // ImageLoader.getInstance() is used by the adapters to load artwork, so it is initialised
        // here before any list can bind rows.
        initImageLoader();

        AppActions.getInstance().attachContext(this);
        ConsentManager.getInstance().setAdController(new AdController(this));
    }


    public void setVisible() {
        firstRun = false;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    /**
     * Builds defaults that cache images both in memory and on disk, plus a disk cache in the
     * external "imageloader" directory capped at 52428800 bytes, which is 50 × 1024 × 1024.
     */
    void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();


        LruDiskCache lruDiskCache = null;
        try {
            lruDiskCache = new LruDiskCache(FileUtil.getExternalDir(getApplicationContext(), "imageloader"),
                    new Md5FileNameGenerator(), 52428800L);//大于50M，LRU 删除最早
        } catch (IOException e) {
            // On IOException only the message is logged, and lruDiskCache is still null when
            // passed to diskCache below.
            LogUtil.logInfo("MusicApp", e.getMessage());
        }

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(options)
                .denyCacheImageMultipleSizesInMemory()//图片多尺寸缓存去掉-清掉很多无用缓存，取而代之的是LRU
                .diskCache(lruDiskCache)
                .build();

        // Initialises the process-wide loader once, from onCreate.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public Noise getTrack(int position) {
        // The position goes to DataManager unchanged, with this application as the context.
        return DataManager.getInstance().getNoise(this, position);
    }
}
