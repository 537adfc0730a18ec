/*
 * Main player screen. It hosts a main fragment in page_root, a sliding bottom panel in
 * page_sliding (combines list, sleep-time chooser or volume page) and pushed pages in page_top or
 * full_container. Fragment callbacks arrive through the listener interfaces and are mostly
 * forwarded to the cached MainFragment, or turned into fragment transactions and panel animations.
 * A broadcast receiver for the time-up action and the onStart check both lead to
 * showTimeUpIfNeeded. Media keys go to the session's MediaControllerCompat transport controls. The
 * banner ad follows the lifecycle: it is resumed, paused, then released in onDestroy together with
 * the receiver.
 */
package com.lordavia.musictracker.component;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.uamp.MusicService;
import com.android.uamp.callback.SleepTimerCallback;
import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdBannerFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.core.AdProvider;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.market.AppCoreManager;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.musictracker.manager.CombineSettings;
import com.lordavia.musictracker.util.MixUtils;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.musictracker.component.fragment.BasePlayerFragment;
import com.lordavia.musictracker.component.fragment.CombinesFragment;
import com.lordavia.musictracker.component.fragment.GetMoreFragment;
import com.lordavia.musictracker.component.fragment.LocalSoundFragment;
import com.lordavia.musictracker.component.fragment.MainFragment;
import com.lordavia.musictracker.component.fragment.MixSaveListener;
import com.lordavia.musictracker.component.fragment.NoiseChooseFragment;
import com.lordavia.musictracker.component.fragment.NoiseReplaceFragment;
import com.lordavia.musictracker.component.fragment.ReplaceLocalSoundFragment;
import com.lordavia.musictracker.component.fragment.SimpleVolumeChangeFragment;
import com.lordavia.musictracker.component.fragment.TimeChooseFragment;
import com.lordavia.musictracker.component.fragment.TimeUpFragment;
import com.lordavia.musictracker.component.fragment.VolumeListener;
import com.lordavia.musictracker.component.fragment.WNBottomExitFragment;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.userdatacollection.core.ConsentManager;
import com.lordavia.whitenoise.R;

import java.util.List;

/**
 * The containers used here are page_root for the main page, page_sliding for panel pages, page_top
 * for pushed pages and full_container for the time-up page.
 */
public class MainActivity extends BasePlayerActivity implements VolumeListener, WNBottomExitFragment.ExitHandler {
    /**
     * Tag for the sleep-time chooser in the sliding page; removeOverlayFragments looks fragments
     * up by this tag to drop them once the panel has closed.
     */
    private static final String OPTIONS_DIALOG_FRAGMENT = "OptionsDialogFragment";
    /**
     * Tag for the volume page in the sliding page; it is removed in the same way when the panel
     * closes.
     */
    private static final String VOLUME_CHANGE_FRAGMENT = "SimpleVolumeChangeFragment";
    /**
     * Created and registered in onCreate. It stays null when onCreate finished early through
     * finishOnCreate, which is why onDestroy checks it before unregistering.
     */
    private BroadcastReceiver timeUpReceiver;
    /**
     * Static and shared by all instances: the next onCreate that sees it set clears it and
     * finishes at once, so each setting affects only one creation.
     */
    public static boolean finishOnCreate;
    /**
     * Panel view whose translationY moves between its own layout height (hidden below) and 0
     * (fully shown).
     */
    private View slidingPage;
    /**
     * Wrapper around the panel. Its visibility is what onKeyDown and hideLoading use to tell
     * whether the panel is open, and a tap on it closes the panel.
     */
    private View slidingContainer;
    /**
     * Filled lazily by getMainFragment.
     */
    private MainFragment mainFragment;
    /**
     * Null unless the main_banner strategy allows a banner, so every lifecycle use checks for
     * null.
     */
    private AdBanner bannerAd;
    /**
     * Fragments are added only on a fresh start; after recreation the fragment manager restores
     * them, and adding them again would put duplicates in the containers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(finishOnCreate){
            finishOnCreate = false;
            this.finish();
            return;
        }
        if (savedInstanceState == null) {
            showFragment(R.id.page_root, MainFragment.newInstance(), "MainFragment", false, false);
            showFragment(R.id.page_sliding, CombinesFragment.newInstance(), "CombinesFragment", false, false);
        }
        // slidingPage has to be looked up here, before initSlidingPanelOffset reads its layout
        // params.
        slidingPage = findViewById(R.id.page_sliding);
        slidingContainer = findViewById(R.id.sliding_container);
        slidingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSlidingPanel();
            }
        });
        // Counts one more app start for the rating helper.
        RateHelper.incrementStartUpTimes(this);
        // On the time-up broadcast it shows the time-up page if one is pending, then writes 0 to
        // pref_last_time_up_mills with a synchronous commit.
        timeUpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showTimeUpIfNeeded();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("pref_last_time_up_mills", 0L);
                editor.commit();
            }
        };

        // The receiver must be built before it is registered; onDestroy undoes this registration.
        registerTimeUpReceiver();
        // Example: a real screen height of 2000 px gives a 1000 px panel, moved down 1000 px so it
        // starts fully off screen.
        initSlidingPanelOffset();

        loadBannerAd();
        // Hands this activity to the ad manager, with null as the second argument.
        AdManager.getInstance().initActivity(this, null);
        // When the launch intent carries a splashAdUrl extra, that URL is opened through the ad
        // provider registered under the key "tuia", if the manager returns one.
        if(getIntent().getExtras() != null){
            String splashAdUrl = getIntent().getStringExtra("splashAdUrl");
            if(splashAdUrl != null){
                AdProvider provider = AdManager.getInstance().getAdProvider("tuia");
                if(provider != null){
                    provider.openUrl(this, splashAdUrl);
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        if (timeUpReceiver != null) {
            unregisterReceiver(timeUpReceiver);
        }
        if(bannerAd != null){
            bannerAd.release();
        }
        // The receiver and banner are released before the superclass tears the activity down.
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onMediaControllerConnected() {
        // Runs once the media controller connects. If the main fragment has not been found yet,
        // nothing is connected.
        BasePlayerFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.connect();
        }
    }

    @Override
    protected void onResumeSplash() {
        super.onResumeSplash();
        openSplash();
    }

    /**
     * Starts SplashActivity with ACTION_RESUME_SPLASH set as the intent action.
     */
    public void openSplash(){
        Intent startIntent = new Intent(this, SplashActivity.class);
        startIntent.setAction(SplashActivity.ACTION_RESUME_SPLASH);
        startActivity(startIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                goBack();
            } else if (slidingContainer.getVisibility() == View.VISIBLE) {
                hideSlidingPanel();
            } else {
                WNBottomExitFragment.newInstance("").show(getSupportFragmentManager(), "BottomExitDialogFragment");
            }
            return true;
        }
        // Without a controller for this activity, every key other than back falls through to the
        // default handling.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller == null) {
            return super.onKeyDown(keyCode, event);
        }
        //媒体控制按钮
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlayback();
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                controller.getTransportControls().stop();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                controller.getTransportControls().skipToNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                controller.getTransportControls().skipToPrevious();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Paused, stopped and none (which includes a missing state) lead to play. Playing, buffering
     * and connecting lead to pause. Any other state, such as error, does nothing.
     */
    public void togglePlayback() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller == null) {
            return;
        }
        PlaybackStateCompat stateObj = controller.getPlaybackState();
        // Treating a null playback state as STATE_NONE means the first press starts playback.
        final int state = stateObj == null ? PlaybackStateCompat.STATE_NONE : stateObj.getState();
        switch (state) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                controller.getTransportControls().play();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
                controller.getTransportControls().pause();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 99: storage permission request
        if (requestCode == 99 && grantResults.length > 0) {
            // On grant, whichever of the two local-sound pages is currently added reloads its
            // list.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Fragment fragment = findFragment("LocalSoundFragment");
                if (fragment != null && fragment.isAdded() && fragment instanceof LocalSoundFragment) {
                    ((LocalSoundFragment) fragment).loadSounds();
                }
                Fragment replace = findFragment("ReplaceLocalSoundFragment");
                if (replace != null && replace.isAdded() && replace instanceof ReplaceLocalSoundFragment) {
                    ((ReplaceLocalSoundFragment) replace).loadLocalSounds();
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //返回为false说明禁止不再提示
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens this app's details page in system settings, where the user can
                        // grant the permission by hand.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                };
                // The dialog appears only when the permission was denied and no rationale may be
                // shown.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_read_storage)
                        .setPositiveButton(android.R.string.ok, listener)
                        .show();
            }

        }
    }

    /**
     * Slides the panel down by its height over 200 ms while fading the wrapper background from
     * translucent black to transparent. The main fragment's controls come back right away, but the
     * wrapper is hidden and overlays removed only when the slide ends.
     */
    private void hideSlidingPanel() {
        // This height is the one set in initSlidingPanelOffset, so the panel returns to the same
        // hidden offset it started from.
        final int height = slidingPage.getLayoutParams().height;
        // setListener replaces the listener set by showSlidingPanel on the same animator, so the
        // show-time listener does not fire during a hide.
        slidingPage.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                slidingContainer.setVisibility(View.GONE);
                // Overlays are removed only after the slide, so their content stays visible while
                // the panel moves away.
                removeOverlayFragments();
            }
        }).setDuration(200).translationY(height).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        // Goes from black at alpha 0x73 of 0xFF to transparent, the reverse of the fade in
        // showSlidingPanel.
        ValueAnimator backgroundAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), 0x73000000, Color.TRANSPARENT);
        backgroundAnimation.setDuration(200);
        backgroundAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        backgroundAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                slidingContainer.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        backgroundAnimation.start();
        MainFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.showControls();
        }
    }

    private void registerTimeUpReceiver() {
        // Must match the action string the time-up broadcast is sent with, or onReceive never
        // runs.
        IntentFilter filter = new IntentFilter("com.lordavia.musictracker.action.TIME_UP");
        registerReceiver(timeUpReceiver, filter);
    }

    private void removeOverlayFragments() {
        // The combines page is not listed, so it stays in the sliding page across openings; only
        // the volume page and the time chooser are dropped.
        String[] tags = {VOLUME_CHANGE_FRAGMENT, OPTIONS_DIALOG_FRAGMENT};
        for (String tag : tags) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * Uses the real screen height reported by ScreenUtils and sets both the panel height and its
     * starting offset to half of it.
     */
    private void initSlidingPanelOffset() {
        int realHeight = ScreenUtils.getRealHeight(this);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingPage.getLayoutParams();
        params.height = (int) (realHeight * 0.5f);
        slidingPage.setTranslationY(params.height);
    }

    /**
     * A banner is built only when a strategy exists for main_banner and isShow is true. Otherwise
     * the container is hidden and bannerAd stays null.
     */
    private void loadBannerAd() {
        ViewGroup bannerContainer = findViewById(R.id.banner_ad);
        AdStrategy strategy = AdManager.getInstance().getStrategyForPosition("main_banner");
        if (strategy != null && strategy.isShow()) {
            bannerContainer.setVisibility(View.VISIBLE);
            bannerAd = AdBannerFactory.create(strategy);
            bannerAd.showInto(bannerContainer);
            return;
        }
        bannerContainer.setVisibility(View.GONE);
    }

    /**
     * Mirror of hideSlidingPanel. The wrapper becomes visible when the slide starts so the upward
     * motion is seen, the background fades in and the main controls are hidden. For any tag other
     * than CombinesFragment, an added combines page is hidden rather than removed.
     */
    private void showSlidingPanel(String fragmentTag) {
        slidingPage.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                slidingContainer.setVisibility(View.VISIBLE);
            }
        }).setDuration(200).translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        ValueAnimator backgroundAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.TRANSPARENT, 0x73000000);
        backgroundAnimation.setDuration(200);
        backgroundAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        backgroundAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                slidingContainer.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        backgroundAnimation.start();
        MainFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.hideControls();
        }
        if (!"CombinesFragment".equals(fragmentTag)) {
            Fragment fragmentCombine = getSupportFragmentManager().findFragmentByTag("CombinesFragment");
            if (fragmentCombine != null && fragmentCombine.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(fragmentCombine).commit();
            }
        }
    }

    /**
     * With async the pop is only scheduled; otherwise it runs before returning. An empty back
     * stack is left alone.
     */
    public void popBackStackFragment(boolean async) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (async) {
                getSupportFragmentManager().popBackStack();
            } else {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * Passes true, true to showFragment, unlike the sliding-panel pages, which pass false, false.
     */
    public void addFragment(int container, Fragment fragment, String tag) {
        showFragment(container, fragment, tag, true, true);
    }

    /**
     * The time-up screen is shown only when the application reports a pending time-up;
     * clearTimeUp() clears it afterwards whenever the application is a SleepTimerCallback, even if
     * nothing was shown.
     */
    private void showTimeUpIfNeeded() {
        Application app = getApplication();
        if (app instanceof SleepTimerCallback) {
            // Same application object as app, cast for the timer calls.
            SleepTimerCallback timerCallback = (SleepTimerCallback) getApplication();
            if (timerCallback.isTimeUpPending()) {
                Fragment timeUpFragment = TimeUpFragment.newInstance();
                replaceFragment(R.id.full_container, timeUpFragment, "TimeUpFragment");
            }
            timerCallback.clearTimeUp();
        }

    }

    @Override
    protected void onStop() {
        // The banner is paused on stop and resumed in onResume, before the superclass call in each
        // case.
        if(bannerAd != null){
            bannerAd.pause();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        if(bannerAd != null){
            bannerAd.resume();
        }
        super.onResume();
        // The consent check runs on every resume, after the superclass.
        ConsentManager.getInstance().check(this);

    }

    @Override
    protected void onStart() {
        // showTimeUpIfNeeded runs here only when a time-up is pending, so clearTimeUp is reached
        // on this path only in that case; the receiver path calls it whether or not anything was
        // pending.
        super.onStart();
        Application app = getApplication();
        if (app instanceof SleepTimerCallback) {
            SleepTimerCallback timerCallback = (SleepTimerCallback) app;
            if(timerCallback.isTimeUpPending()){
                showTimeUpIfNeeded();
            }
        }

    }

    @Override
    public void onItemRemoved(int index) {
        MainFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.onItemRemoved(index);
        }
    }

    @Override
    public void onVolumeChanged(int index, float volume) {
        MainFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.onVolumeChanged(index, volume);
        }
    }

    /**
     * Looks the fragment up by tag only while the cache is empty. Once found, the cached reference
     * is returned without another lookup; before that it returns null.
     */
    private MainFragment getMainFragment() {
        if (mainFragment == null) {
            Fragment fragment = findFragment("MainFragment");
            if (fragment != null && fragment instanceof MainFragment) {
                mainFragment = (MainFragment) fragment;
            }
        }
        return mainFragment;
    }

    @Override
    public void onVolumeSet(int index, float volume) {
        MainFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.onVolumeSet(index, volume);
        }
    }

    @Override
    public void showTimeChoose() {
        // The time chooser goes into the sliding page under the options tag, so closing the panel
        // removes it again.
        showFragment(R.id.page_sliding, TimeChooseFragment.newInstance(), OPTIONS_DIALOG_FRAGMENT, false, false);
        showSlidingPanel(OPTIONS_DIALOG_FRAGMENT);
    }

    @Override
    public void showVolumeChange(String tag) {
        // The caller's tag is handed to the new volume page, which is placed under the volume tag.
        showFragment(R.id.page_sliding, SimpleVolumeChangeFragment.newInstance(tag), VOLUME_CHANGE_FRAGMENT, false, false);
        showSlidingPanel(VOLUME_CHANGE_FRAGMENT);
    }

    @Override
    public void onNoiseChosen(String callbackTag, Sound sound) {
        // goBack only schedules the pop. The fragment is then looked up by the caller's tag and
        // gets the sound only if it is added and is a NoiseChooseFragment.
        goBack();
        Fragment fragment = findFragment(callbackTag);
        if (fragment != null && fragment.isAdded() && fragment instanceof NoiseChooseFragment) {
            ((NoiseChooseFragment) fragment).importSound(sound);
        }
    }

    @Override
    public void showTopFragment(Fragment fragment, String tag) {
        showFragment(R.id.page_top, fragment, tag, true, true);
    }

    @Override
    public void onSleepTimeChosen(long totalDuration, long singleDuration) {
        // A singleDuration of 0 sends the cancel action; anything else sends start. The duration
        // extra is attached only from 1000 ms up, so 500 ms sends start with no data extra and
        // 60000 ms sends start with data 60000.
        Intent intent = new Intent(MainActivity.this, MusicService.class);
        intent.setAction(singleDuration == 0 ? "ACTION_SLEEP_CANCEL" : "ACTION_SLEEP_START");
        if (singleDuration >= 1000L) {
            intent.putExtra("data", singleDuration);
        }
        startService(intent);

        // The counter gets both durations before the panel closes.
        MainFragment fragment = (MainFragment) findFragment("MainFragment");
        if (fragment != null) {
            fragment.updateCounter(totalDuration, singleDuration);
        }
        hideSlidingPanel();
    }

    @Override
    public void onEntitiesChanged(List<Noise> entities, boolean isReplace) {
        MainFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.onEntitiesChanged(entities, isReplace);
        }
    }

    @Override
    public boolean shouldShowMiniPlayer() {
        return false;
    }


    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public boolean interceptExit() {
        //Stop
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        // Playback is stopped only while it is in STATE_PLAYING, and the method then returns
        // false.
        if (controller != null && controller.getPlaybackState() != null && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            controller.getTransportControls().stop();
        }
        return false;
    }

    @Override
    public boolean interceptPlayBackground() {
        return false;
    }

    @Override
    public boolean interceptRate() {
        return false;
    }

    @Override
    public void hideLoading() {
        // Closes the panel when it is open; otherwise pops the back stack.
        if (slidingContainer.getVisibility() == View.VISIBLE) {
            hideSlidingPanel();
        } else {
            goBack();
        }
    }

    @Override
    public void showLocalSound() {
        // The local-sound page is given "NoiseChooseFragment", the tag under which showNoiseChoose
        // places the chooser that onNoiseChosen later looks up.
        addFragment(R.id.page_top, LocalSoundFragment.newInstance("NoiseChooseFragment"), "LocalSoundFragment");
    }

    @Override
    public void clearBackStack() {
        // Null with the inclusive flag pops every back-stack entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void showGetMore() {
        showTopFragment(GetMoreFragment.newInstance(), "GetMoreFragment");
    }

    @Override
    public void onNoiseReplaced(String currentNoiseTag, Sound sound) {
        goBack();
        Fragment fragment = findFragment(currentNoiseTag);
        if (fragment != null && fragment.isAdded() && fragment instanceof NoiseReplaceFragment) {
            ((NoiseReplaceFragment) fragment).loadSound(sound);
        }
    }

    @Override
    public boolean playMix(Mix mix) {
        return startMix(mix, false);
    }

    @Override
    public boolean startMix(Mix mix, boolean fromNoti) {
        boolean needRestart = true;
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller != null && controller.getMetadata() != null && controller.getMetadata().getDescription() != null) {
            // Example: media id "MIX_42" becomes "42" once the prefix is cut. If the mix's source
            // id is "42", needRestart is false; a different id, or a null media id, makes it true.
            String mediaId = controller.getMetadata().getDescription().getMediaId();
            // the current media id starts with a 4-character prefix
            needRestart = mediaId == null || !mediaId.substring("MIX_".length()).equals(mix.getSourceId());
        }
        // The mix is converted and played in every case; needRestart and fromNoti decide only
        // whether the main fragment reloads it.
        Sound sound = MixUtils.toSound(this, mix);
        CombineSettings.getInstance(this).playSound(this, sound);
        if (!fromNoti && needRestart) {
            // The main fragment receives the mix's noise summary, not its source id.
            selectMix(mix.getNoiseSummary());
        }
        return true;
    }

    @Override
    public void selectMix(String mixId) {
        MainFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.loadMix(mixId);
        }
    }

    @Override
    public void showReplaceLocalSound() {
        // The replace page is given "NoiseReplaceFragment", the kind of fragment onNoiseReplaced
        // looks up by the tag it receives.
        addFragment(R.id.page_top, ReplaceLocalSoundFragment.newInstance("NoiseReplaceFragment"), "ReplaceLocalSoundFragment");
    }

    @Override
    public void onMixStateChanged(Mix mix, boolean isNew) {
        // The combines page is told about the save first, and only if it implements
        // MixSaveListener; the main fragment is told after it.
        Fragment fragment = findFragment("CombinesFragment");
        if (fragment != null && fragment instanceof MixSaveListener) {
            ((MixSaveListener) fragment).onMixSaved(mix, isNew);
        }
        MainFragment main = getMainFragment();
        if (main != null) {
            main.onMixSaved(mix, isNew);
        }
    }

    @Override
    public void showNoiseChoose() {
        // The chooser replaces page_top content under the tag that showLocalSound passes on.
        replaceFragment(R.id.page_top, NoiseChooseFragment.newInstance(), "NoiseChooseFragment");
    }

    @Override
    public void showCombines() {
        // The combines page is shown in the sliding page, and the panel then opens without hiding
        // it.
        showFragment(R.id.page_sliding, CombinesFragment.newInstance(), "CombinesFragment", false, false);
        showSlidingPanel("CombinesFragment");
    }

    @Override
    public void goBack() {
        // Back navigation inside the activity always uses the scheduled, asynchronous pop.
        popBackStackFragment(true);
    }
}
