/*
 * Singleton that sends a sound to the media session as a custom play action and records its source
 * URI in default shared preferences. sendPlayAction converts the sound to MediaMetadataCompat,
 * puts it under "ARGS_ITEM" and issues the action through the activity's media controller; the
 * source is saved even when the activity has no controller. getPlayingSource returns an empty
 * string until a source has been saved.
 */
package com.lordavia.musictracker.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.fragment.app.FragmentActivity;

import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.SoundConverter;

/**
 * Singleton
 */
public class CombineSettings {
    private static CombineSettings instance;

    /**
     * The activity argument is not used; the single instance is created lazily without locking.
     */
    public static CombineSettings getInstance(FragmentActivity fragmentActivity) {
        if (instance == null) {
            instance = new CombineSettings();
        }


        return instance;
    }


    public void playSound(Activity act, Sound sound) {
        sendPlayAction(act, "com.android.uamp.PLAY_NOW", sound);
    }


    public void sendPlayAction(Activity act, String action, Sound sound) {
        // A null sound returns before any action is sent or any source is saved.
        if (sound == null)
            return;

        MediaMetadataCompat metadata = SoundConverter.toMediaMetadata(sound);

        Bundle bundle = new Bundle();
        bundle.putParcelable("ARGS_ITEM", metadata);

        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(act);

        // getMediaController returns null when the activity has no controller set, and then no
        // action is sent.
        if (mediaController != null) {
            mediaController.getTransportControls().sendCustomAction(action, bundle);
        }


        setPlayingSource(act, sound.getSourceUri());
    }


    public String getPlayingSource(Activity act) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(act);

        return preferences.getString("pref_playing_source", "");
    }


    public void setPlayingSource(Activity act, String sourceUri) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(act);

        preferences.edit().putString("pref_playing_source", sourceUri).apply();
    }

}
