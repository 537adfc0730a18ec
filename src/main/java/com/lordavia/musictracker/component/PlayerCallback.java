/*
 * Lists what hosted screens ask of the player activity: opening the chooser, volume, timer,
 * local-sound and more screens, reporting chosen or replaced sounds, sleep times and mix changes,
 * and playing, starting or selecting mixes. playMix and startMix return a boolean to the calling
 * screen.
 */
package com.lordavia.musictracker.component;

import androidx.fragment.app.Fragment;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.Sound;

/**
 * What the screens ask of the player activity that hosts them.
 */
public interface PlayerCallback {
    void showTimeChoose();

    void showVolumeChange(String volumeSource);

    void onNoiseChosen(String callerTag, Sound sound);

    void showTopFragment(Fragment fragment, String tag);

    void onSleepTimeChosen(long totalDuration, long singleDuration);

    void showLocalSound();

    void clearBackStack();

    void showGetMore();

    void onNoiseReplaced(String callerTag, Sound sound);

    boolean playMix(Mix mix);

    boolean startMix(Mix mix, boolean fromNoti);

    void selectMix(String mixSource);

    void showReplaceLocalSound();

    void onMixStateChanged(Mix mix, boolean isNew);

    void showNoiseChoose();

    void showCombines();

    void goBack();

    /**
     * Closes the sliding panel, or else goes back.
     */
    void hideLoading();
}
