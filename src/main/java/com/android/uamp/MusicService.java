/*
 * Runs the media browser service behind the player screens: it owns one media session, a
 * LocalPlayback and a MusicLibrary, all built in onCreate, which must run before any other method
 * since they all use these fields. Commands reach it three ways: start intents (pause, sleep
 * timer), the session's SessionCallback (play, pause, stop and the PLAY_NOW, VOLUME and REMOVE
 * custom actions), and browse requests answered from the library. Playback reports back through
 * onStateChanged and onError, which publish a PlaybackStateCompat on the session. The sleep timer
 * is driven by a main-looper handler that reposts sleepTick until the deadline, reporting progress
 * and expiry to the application when it implements SleepTimerCallback.
 */
package com.android.uamp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.android.uamp.callback.SleepTimerCallback;
import com.android.uamp.utils.LogHelper;
import com.android.uamp.playback.LocalPlayback;
import com.android.uamp.playback.Playback;
import com.android.uamp.source.MusicLibrary;
import com.android.uamp.source.ServiceSource;
import com.lordavia.musictracker.dblib.Noise;

import java.util.List;

/**
 * Plays noises and mixes for the app's media controller: one looping player per noise, each at
 * its own volume, and a sleep timer that pauses playback when it runs out.
 */
public class MusicService extends MediaBrowserServiceCompat implements TrackProvider, Playback.PlaybackCallback {
    private static final String TAG = LogHelper.makeLogTag(MusicService.class);
    public static final String ACTION_CMD = "com.android.uamp.ACTION_CMD";
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_PAUSE = "CMD_PAUSE";
    public static final String ACTION_SLEEP_START = "ACTION_SLEEP_START";
    public static final String ACTION_SLEEP_CANCEL = "ACTION_SLEEP_CANCEL";
    public static final String CUSTOM_ACTION_PLAY_NOW = "com.android.uamp.PLAY_NOW";
    public static final String CUSTOM_ACTION_VOLUME = "com.android.uamp.noise.VOLUME";
    public static final String CUSTOM_ACTION_REMOVE = "com.android.uamp.noise.REMOVE";
    /**
     * Progress interval of the sleep timer; the last tick is shortened to the time left so expiry
     * is not late.
     */
    private static final long SLEEP_TICK_MS = 1000;

    private MusicLibrary library;
    private LocalPlayback playback;
    private MediaSessionCompat session;
    /**
     * Queue item last started by PLAY_NOW; onPlay replays it and does nothing while it is still
     * null.
     */
    private MediaSessionCompat.QueueItem current;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Deadline on the elapsedRealtime clock, which keeps counting in deep sleep and ignores
     * wall-clock changes; 0 means no timer is running.
     */
    private long sleepEnd;
    /**
     * Whole length of the running timer in milliseconds, sent with every progress report.
     */
    private long sleepTotal;

    private final Runnable sleepTick = new Runnable() {
        @Override
        public void run() {
            // Example: a 300000 ms timer started at T, ticking at T+299500, gets left 500, so the
            // next tick is posted in 500 ms rather than 1000 and lands on the deadline.
            long left = sleepEnd - SystemClock.elapsedRealtime();
            if (left <= 0) {
                // The deadline is cleared first so the timer reads as stopped once playback
                // pauses.
                sleepEnd = 0;
                playback.pause();
                if (getApplication() instanceof SleepTimerCallback) {
                    ((SleepTimerCallback) getApplication()).onTimeUp();
                }
                return;
            }
            // Elapsed is total minus left: total 300000 and left 120000 report 180000.
            reportSleepProgress(sleepTotal - left);
            handler.postDelayed(this, Math.min(SLEEP_TICK_MS, left));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        library = new MusicLibrary(new ServiceSource(this));
        // The provider and callback are set before the session exists, so any state change from
        // playback has a session to write to only after the session line below runs.
        playback = LocalPlayback.getInstance(this);
        playback.setMusicProvider(library);
        playback.setCallback(this);
        session = new MediaSessionCompat(this, TAG);
        session.setCallback(new SessionCallback());
        setSessionToken(session.getSessionToken());
        // Publishes STATE_NONE at once so controllers that connect see a state; this needs both
        // session and playback already set.
        onStateChanged(PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so the action is read only
        // when it exists.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_CMD.equals(action) && CMD_PAUSE.equals(intent.getStringExtra(CMD_NAME))) {
            playback.pause();
        } else if (ACTION_SLEEP_START.equals(action) && intent.getLongExtra("data", 0) > 0) {
            startSleepTimer(intent.getLongExtra("data", 0));
        } else if (ACTION_SLEEP_START.equals(action) || ACTION_SLEEP_CANCEL.equals(action)) {
            cancelSleepTimer();
        }
        // START_NOT_STICKY: after the process is killed the system does not recreate the service
        // on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops any pending tick so the timer cannot pause or report after the player and session
        // are gone.
        handler.removeCallbacks(sleepTick);
        playback.stop(false);
        session.release();
        super.onDestroy();
    }

    @Override
    public Noise getTrack(int position) {
        // The application must implement TrackProvider; the cast throws otherwise.
        return ((TrackProvider) getApplication()).getTrack(position);
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root id, whatever its package, uid or hints.
        return new BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(@NonNull final String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // detach lets the result be sent later from the library's callback instead of before this
        // method returns.
        result.detach();
        library.retrieveAsync(new MusicLibrary.ReadyCallback() {
            @Override
            public void onResult(boolean isInitialized) {
                // The initialized flag is not checked; whatever items the library has for the
                // parent are sent.
                result.sendResult(library.getMediaItems(parentId, getResources()));
            }
        });
    }

    @Override
    public void onStateChanged(int state) {
        // The advertised actions are fixed; the position comes from playback at the moment of the
        // change, at normal speed.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP)
                .setState(state, playback.getCurrentPosition(), 1f)
                .build());
    }

    @Override
    public void onError(String error) {
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_ERROR, playback.getCurrentPosition(), 1f)
                .setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, error)
                .build());
    }

    private void startSleepTimer(long duration) {
        // Starting again replaces any timer already running rather than adding a second one.
        handler.removeCallbacks(sleepTick);
        sleepTotal = duration;
        sleepEnd = SystemClock.elapsedRealtime() + duration;
        // Reports 0 elapsed at once so listeners see the new timer before the first tick.
        reportSleepProgress(0);
        // A timer shorter than a tick, say 400 ms, gets a single tick at 400 ms, which finds left
        // at 0 and expires.
        handler.postDelayed(sleepTick, Math.min(SLEEP_TICK_MS, duration));
    }

    private void cancelSleepTimer() {
        handler.removeCallbacks(sleepTick);
        // A zero deadline marks that no timer runs.
        sleepEnd = 0;
        if (getApplication() instanceof SleepTimerCallback) {
            ((SleepTimerCallback) getApplication()).onTimerCleared();
        }
    }

    private void reportSleepProgress(long elapsed) {
        if (getApplication() instanceof SleepTimerCallback) {
            ((SleepTimerCallback) getApplication()).onTimerProgress(elapsed, sleepTotal);
        }
    }

    /**
     * The source extra of the noise actions: "code#volume" or "code".
     */
    private Noise noiseOf(Bundle extras) {
        // For "12#0.5" the code before the first "#" is trimmed and parsed, so noise 12 is looked
        // up; a missing extra or non-numeric code gives null.
        String source = extras == null ? null : extras.getString("__SOURCE__");
        if (source == null) return null;
        try {
            return getTrack(Integer.parseInt(source.split("#")[0].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Keeps the current mix's "code#volume,…" source in step with a VOLUME action, or drops the
     * noise for REMOVE (a null volume), so a play that reloads the mix plays it as edited.
     */
    private void editCurrentSource(String code, String volume) {
        MediaMetadataCompat metadata = current == null ? null
                : library.getMetadata(current.getDescription().getMediaId());
        // Only a current item whose media id starts with "mix" and whose metadata the library
        // holds is edited; anything else is left alone.
        if (metadata == null || !current.getDescription().getMediaId().startsWith("mix")) return;
        StringBuilder source = new StringBuilder();
        // Example: source "3#0.5,7#0.8" with code "7" and volume "0.2" becomes "3#0.5,7#0.2"; with
        // a null volume it becomes "3#0.5". Empty pairs are dropped either way.
        for (String pair : metadata.getString("__SOURCE__").split(",")) {
            if (pair.split("#")[0].trim().equals(code)) {
                if (volume == null) continue;
                pair = code + "#" + volume;
            }
            if (pair.isEmpty()) continue;
            source.append(source.length() == 0 ? "" : ",").append(pair);
        }
        // A copy of the metadata with the rebuilt source is inserted at position 0 of the library.
        library.insert(0, new MediaMetadataCompat.Builder(metadata)
                .putString("__SOURCE__", source.toString()).build());
    }

    /**
     * Turns session commands into playback calls; the custom actions carry their noise in the
     * "__SOURCE__" extra.
     */
    private final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onCustomAction(String action, Bundle extras) {
            if (CUSTOM_ACTION_PLAY_NOW.equals(action)) {
                // The bundle needs the class loader of MediaMetadataCompat to unparcel the
                // "ARGS_ITEM" value.
                extras.setClassLoader(MediaMetadataCompat.class.getClassLoader());
                MediaMetadataCompat metadata = extras.getParcelable("ARGS_ITEM");
                if (metadata == null) return;
                // The metadata goes into the library, becomes the current item with queue id 0 and
                // the session's metadata, and the session is made active before playback starts.
                library.insert(0, metadata);
                current = new MediaSessionCompat.QueueItem(metadata.getDescription(), 0);
                session.setMetadata(metadata);
                session.setActive(true);
                playback.play(current);
            } else if (CUSTOM_ACTION_VOLUME.equals(action)) {
                Noise noise = noiseOf(extras);
                // VOLUME sends "code#volume"; only exactly two parts are used, so "7#0.3" sets
                // noise 7's player to 0.3 and rewrites its pair in the mix.
                String[] pair = extras.getString("__SOURCE__").split("#");
                if (noise != null && pair.length == 2) {
                    playback.setVolume(noise.getSourceUri(), Float.parseFloat(pair[1]));
                    editCurrentSource(pair[0].trim(), pair[1]);
                }
            } else if (CUSTOM_ACTION_REMOVE.equals(action)) {
                Noise noise = noiseOf(extras);
                if (noise != null) {
                    // REMOVE sends the bare code; the noise's player is released by source URI and
                    // its pair dropped from the current mix.
                    playback.releasePlayer(noise.getSourceUri());
                    editCurrentSource(extras.getString("__SOURCE__").trim(), null);
                }
            }
        }

        @Override
        public void onPlay() {
            // Before any PLAY_NOW there is nothing to resume, so play is ignored.
            if (current != null) {
                session.setActive(true);
                playback.play(current);
            }
        }

        @Override
        public void onPause() {
            playback.pause();
        }

        @Override
        public void onStop() {
            playback.stop(true);
        }
    }
}
