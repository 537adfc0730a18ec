/*
 * Bridges the activity's MediaControllerCompat to two abstract hooks. connect pushes the
 * controller's current metadata and playback state straight into them and then registers the
 * callback, so later changes arrive through the same hooks. connect runs from both onCreate and
 * onStart, and onStop unregisters. When the activity has no controller yet, nothing is pushed or
 * registered until the next onStart.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;

import com.lordavia.musictracker.util.LogUtil;

/**
 * Pulls the current metadata and playback state from the activity's media controller, then listens
 * for changes until onStop, and again from onStart.
 */
public abstract class BasePlayerFragment extends BaseFragment {
    /**
     * Shared callback instance, so that onStop unregisters exactly the object that connect
     * registered.
     */
    private final MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata from the callback is dropped here.
            if (metadata == null) {
                return;
            }
            updateMetadata(metadata);
        }

        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            updatePlaybackState(state);
        }
    };

    protected abstract void updateMetadata(MediaMetadataCompat metadata);

    protected abstract void updatePlaybackState(PlaybackStateCompat state);

    public void connect() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
        LogUtil.log("PlayerFragment","onConnected, mediaController==null? "+(mediaController==null));
        if(mediaController != null) {
            // Unlike the callback path, this passes the controller's values unfiltered, so
            // updateMetadata and updatePlaybackState must accept null.
            updateMetadata(mediaController.getMetadata());
            updatePlaybackState(mediaController.getPlaybackState());
            mediaController.registerCallback(callback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is removed in every onStop and made again in onStart.
        connect();
    }

    @Override
    public void onStart() {
        super.onStart();
        connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same activity controller lookup as connect; with no controller there is nothing
        // to unregister.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(callback);
        }
    }
}
