package com.android.uamp.playback;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Interface used to control playback.
 */
public interface Playback {
    void setState(int state);

    void play(MediaSessionCompat.QueueItem item);

    void setCallback(PlaybackCallback callback);

    /**
     * Drops the player of a single track while the others keep playing.
     */
    void releasePlayer(String track);

    /**
     * track names the player by the key it was loaded under; the volume is applied to both
     * channels.
     */
    void setVolume(String track, float volume);

    void setConnected(boolean connected);

    boolean isPlaying();

    long getCurrentPosition();

    /**
     * notifyListeners chooses whether the callback hears the stop.
     */
    void stop(boolean notifyListeners);

    int getState();

    boolean isConnected();

    void pause();

    /**
     * Callback used by the Playback to indicate that there's a new
     * playback state to be published or that an error occurred.
     */
    interface PlaybackCallback {
        /**
         * Called when the playback state changes.
         */
        void onStateChanged(int state);



        /**
         * On current music error.
         *
         * @param error the error message
         */
        void onError(String error);
    }
}
