/*
 * Shows a compact now-playing strip: album art plus an animated equalizer icon that runs while
 * media plays. When the activity's support media controller is available, the fragment paints the
 * controller's current metadata and playback state, then registers a callback so later changes
 * also go through updateMetadata and updatePlaybackState. onStop unregisters that callback and
 * hides the equalizer. A tap anywhere on the strip goes to the controls listener, with a flag
 * saying whether playback should be started from scratch.
 */
package com.lordavia.musictracker.component.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.whitenoise.R;
import com.lordavia.musictracker.logging.AppLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 正在播放音乐的页面
 * 简洁版本
 */
public class SimplePlaybackControlsFragment extends BaseControlsFragment {

    private static final String TAG = "SimplePlaybackControlsFragment";

    /**
     * URI of the art last requested; updateMetadata compares against it to skip reloading when
     * metadata repeats the same URI.
     */
    private String currentIconUri;

    private ImageView albumArtView;
    private ImageView statusView;
    /**
     * Frame animation used as statusView's drawable; its running state, together with statusView's
     * visibility, gates showEqualizer and hideEqualizer.
     */
    private AnimationDrawable equalizerAnimation;


    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_playback_controls_simple;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        albumArtView = (ImageView) findView(R.id.album_art);
        statusView = (ImageView) findView(R.id.status);

        // The cast requires ic_playing_equalizer to be an animation-list drawable, otherwise a
        // ClassCastException is thrown here.
        equalizerAnimation = (AnimationDrawable) ContextCompat
                .getDrawable(getActivity(), R.drawable.ic_playing_equalizer);
        statusView.setImageDrawable(equalizerAnimation);
        // With no root view yet, no click handler is installed and taps do nothing.
        if (getView() != null) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getControlsListener() != null) {
                        // The click asks the listener to auto-play only when there is no controller
                        // or it has no metadata yet, meaning nothing has been loaded to resume.
                        boolean intentToAutoPlay = getActivity().getSupportMediaController() == null
                                || getActivity().getSupportMediaController().getMetadata() == null;
                        getControlsListener().onControlsClicked(intentToAutoPlay);
                    }
                }
            });
        }
    }

    @Override
    protected void setUpListeners() {

    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.debug(TAG, "fragment.onStart");

        // Without a controller nothing is shown or registered here; that waits until
        // onMediaControllerConnected is called.
        if (getActivity().getSupportMediaController() != null) {
            onMediaControllerConnected();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLogger.debug(TAG, "fragment.onStop");
        MediaControllerCompat controller = getActivity().getSupportMediaController();
        if (controller != null) {
            controller.unregisterCallback(mediaCallback);
        }
        // Stopping the animation here leaves statusView GONE, which is the only state from which
        // showEqualizer will start it again.
        hideEqualizer();
    }

    /**
     * Forwards controller events to the update methods; this same instance is registered in
     * onMediaControllerConnected and unregistered in onStop.
     */
    private final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            AppLogger.debug(TAG, "Received playback state change to state " + state.getState());
            SimplePlaybackControlsFragment.this.updatePlaybackState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata is dropped here, so the art on screen is kept, whereas a direct
            // updateMetadata(null) switches to the default art.
            if (metadata == null) {
                return;
            }
            AppLogger.debug(TAG, "Received metadata state change to mediaId=" +
                    metadata.getDescription().getMediaId() +
                    " song=" + metadata.getDescription().getTitle());
            SimplePlaybackControlsFragment.this.updateMetadata(metadata);
        }
    };

    @Override
    public void onMediaControllerConnected() {
        MediaControllerCompat mediaController = getActivity().getSupportMediaController();

        AppLogger.debug(TAG, "onConnected, mediaController==null? " + (mediaController == null));
        // Both updates run before registering, so the strip reflects the current state even if no
        // change event ever follows.
        if (mediaController != null) {

            // Show the current metadata and playback state right away
            updateMetadata(mediaController.getMetadata());
            updatePlaybackState(mediaController.getPlaybackState());

            // Register to receive further updates
            mediaController.registerCallback(mediaCallback);
        }
    }

    /**
     * Shows the default art when metadata, its description or its icon URI is missing, and fetches
     * new art only when the URI differs from currentIconUri. An embedded bitmap is preferred;
     * otherwise ImageLoader fetches the URI, with the default art for an empty URI or a failed
     * load.
     */
    private void updateMetadata(MediaMetadataCompat metadata) {

        AppLogger.debug(TAG, "onMetadataChanged ");

        // Guards against callbacks arriving after the fragment has detached from its activity.
        if (getActivity() == null) {
            AppLogger.warn(TAG, "onMetadataChanged called when getActivity null," +
                    "this should not happen if the callback was properly unregistered. Ignoring.");
            return;
        }
        // True whenever metadata and its description are non-null; a missing icon URI is checked
        // separately below.
        boolean hasIconUri = true;
        if (metadata == null || metadata.getDescription() == null) {
            hasIconUri = false;
        }
        if (!hasIconUri || metadata.getDescription().getIconUri() == null) {
            albumArtView.setImageResource(R.drawable.ic_default_art);
        }

        if (hasIconUri) {
            String artUrl = null;
            if (metadata.getDescription().getIconUri() != null) {
                artUrl = metadata.getDescription().getIconUri().toString();
            }
            // TextUtils.equals treats two nulls as equal, so repeated metadata without a URI also
            // skips the reload.
            if (!TextUtils.equals(artUrl, currentIconUri)) {
                currentIconUri = artUrl;
                Bitmap bitmap = metadata.getDescription().getIconBitmap();
                if (bitmap != null) {
                    albumArtView.setImageBitmap(bitmap);
                } else {
                    final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.ic_default_art)
                            .showImageOnFail(R.drawable.ic_default_art)
                            .build();
                    ImageLoader.getInstance().displayImage(currentIconUri, albumArtView, displayOptions);
                }
            }
        }
    }

    /**
     * Stores the state in the inherited playbackState, then maps it to the equalizer: playing
     * shows it; paused, stopped, error and buffering hide it; other states leave it as it is.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {

        AppLogger.debug(TAG, "onPlaybackStateChanged " + state);

        if (getActivity() == null) {
            AppLogger.warn(TAG, "onPlaybackStateChanged called when getActivity null," +
                    "this should not happen if the callback was properly unregistered. Ignoring.");
            return;
        }
        // A controller with no state yet gives null, which leaves the previous playbackState and
        // equalizer untouched.
        if (state == null) {
            return;
        }
        this.playbackState = state;
        boolean enablePlay = false;
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
                hideEqualizer();
                enablePlay = true;
                break;
            case PlaybackStateCompat.STATE_ERROR:
                hideEqualizer();
                AppLogger.error(TAG, "error playbackstate: " + state.getErrorMessage());

                break;
            case PlaybackStateCompat.STATE_PLAYING:
                showEqualizer();
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                hideEqualizer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void showEqualizer() {
        // Only a GONE view with a stopped animation is made visible and started; an INVISIBLE view
        // or an already running animation leaves things unchanged.
        if (statusView.getVisibility() == View.GONE) {
            if (!equalizerAnimation.isRunning()) {
                statusView.setVisibility(View.VISIBLE);
                equalizerAnimation.start();
            }
        }
    }

    @Override
    protected void hideEqualizer() {
        // Only a visible view with a running animation is hidden; a visible but stopped animation
        // stays on screen.
        if (statusView.getVisibility() == View.VISIBLE) {
            if (equalizerAnimation.isRunning()) {
                statusView.setVisibility(View.GONE);
                equalizerAnimation.stop();
            }
        }
    }
}
