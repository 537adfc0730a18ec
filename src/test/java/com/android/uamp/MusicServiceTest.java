/*
 * Drives MusicService through a MediaControllerCompat under Robolectric. Every MediaPlayer is
 * recorded in creation order, and every data source reports a 4000 ms length. The tests send
 * PLAY_NOW with a mix or sound turned into MediaMetadataCompat, the noise VOLUME and REMOVE custom
 * actions, transport controls, audio focus changes, sleep-timer commands and the noisy broadcast.
 * They then check the playback state, player volumes and states, and what the app was told. Each
 * call is followed by idling the main looper, since the controller's calls only reach the service
 * when that looper runs.
 */
package com.android.uamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.lordavia.musictracker.MusicApp;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.manager.TimerStore;
import com.lordavia.musictracker.util.MixUtils;
import com.lordavia.musictracker.util.SoundConverter;
import com.lordavia.musictracker.util.TimeUpBroadcaster;
import com.lordavia.whitenoise.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private MusicApp app;
    private MusicService service;
    private MediaControllerCompat controller;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = (MusicApp) RuntimeEnvironment.getApplication();
        // Every data source reports a 4000 ms duration with no preparation delay, so prepare
        // succeeds for any asset path without real files.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Players are recorded in creation order, and the tests index them by it, so
        // players.get(0) is the first noise of the first mix.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        service = TestSupport.startMusicService(app);
        ComponentName component = new ComponentName(app, MusicService.class);
        MediaBrowserCompat browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // The connection completes only once the looper runs, so idle must come before the
        // isConnected check.
        idle();
        assertTrue(browser.isConnected());
        controller = new MediaControllerCompat(app, browser.getSessionToken());
        // Clears services started during setup so the headphones test sees only the command that
        // its broadcast triggers.
        shadowOf(app).clearStartedServices();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playMix(String summary) {
        Mix mix = new Mix("Test mix");
        mix.setNoises(DataManager.getInstance().parseMixNoises(app, summary));
        Bundle args = new Bundle();
        args.putParcelable("ARGS_ITEM", SoundConverter.toMediaMetadata(MixUtils.toSound(app, mix)));
        // PLAY_NOW takes the sound's metadata under the ARGS_ITEM key.
        controller.getTransportControls().sendCustomAction("com.android.uamp.PLAY_NOW", args);
        idle();
    }

    private void noiseAction(String action, String source) {
        Bundle args = new Bundle();
        // Noise actions name their target in __SOURCE__: "code#volume" for VOLUME and a bare code
        // for REMOVE, as the tests below use.
        args.putString("__SOURCE__", source);
        controller.getTransportControls().sendCustomAction(action, args);
        idle();
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    private static float volume(MediaPlayer player) {
        // Only the left channel is read; the tests expect it to equal the noise's volume.
        return shadowOf(player).getLeftVolume();
    }

    @Test
    public void aMixPlaysOnePlayerPerNoiseAtItsVolume() {
        playMix("2#0.6,13#0.3");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // Two noises in the summary give exactly two players, in summary order.
        assertEquals(2, players.size());
        assertEquals(0.6f, volume(players.get(0)), 1e-6);
        assertEquals(0.3f, volume(players.get(1)), 1e-6);
        for (MediaPlayer player : players) {
            assertTrue(player.isPlaying());
            assertTrue(player.isLooping());
        }
        assertEquals("Test mix", controller.getMetadata().getDescription().getTitle().toString());
    }

    @Test
    public void aNewMixKeepsTheSharedNoisePlayingAndReusesTheOthersPlayer() {
        playMix("2#0.6,13#0.3");
        MediaPlayer shared = players.get(1);
        // Code 13 is in both mixes, so its player keeps playing at the new volume 0.8. The player
        // freed by code 2 is reused for code 5 at 0.5, so no third player is created.
        playMix("13#0.8,5#0.5");
        assertEquals(2, players.size());
        assertTrue(shared.isPlaying());
        assertEquals(0.8f, volume(shared), 1e-6);
        assertEquals(0.5f, volume(players.get(0)), 1e-6);
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void oneNoiseChangesVolumeOrLeavesTheMix() {
        playMix("2#0.6,13#0.3");
        // The volume text has two decimals, the form getVolumeSource writes.
        noiseAction("com.android.uamp.noise.VOLUME", "13#0.80");
        assertEquals(0.8f, volume(players.get(1)), 1e-6);

        noiseAction("com.android.uamp.noise.REMOVE", "2");
        // Removing code 2 releases its player (END), while 13 plays on and the session stays
        // playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        // A play after a stop reloads the mix as edited.
        controller.getTransportControls().stop();
        controller.getTransportControls().play();
        idle();
        // Play after stop creates a new player, the third, for 13 alone at the edited volume 0.8
        // rather than the 0.3 first given.
        assertEquals(3, players.size());
        assertEquals(0.8f, volume(players.get(2)), 1e-6);

        noiseAction("com.android.uamp.noise.REMOVE", "13");
        // Removing the last noise stops the session and releases its player.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
        controller.getTransportControls().play();
        idle();
        // Play then finds an empty mix and creates no player, so the count stays at 3.
        assertEquals(3, players.size());
    }

    @Test
    public void transportControlsPausePlayAndStop() {
        playMix("1#0.5");
        controller.getTransportControls().pause();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        // Pause stops the player without replacing it; play resumes the same player.
        assertFalse(players.get(0).isPlaying());

        controller.getTransportControls().play();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertTrue(players.get(0).isPlaying());

        controller.getTransportControls().stop();
        idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }

    @Test
    public void focusComesBackOnlyToWhatTheUserLeftPlaying() {
        playMix("1#0.5");
        // The listener is taken from the last focus request the service made when it started
        // playing.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(players.get(0).isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // A transient loss pauses the player and regaining focus resumes it, because the loss, not
        // the user, paused it.
        assertTrue(players.get(0).isPlaying());

        // paused by the user while focus was away
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        controller.getTransportControls().pause();
        idle();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus must not undo a pause the user made.
        assertFalse(players.get(0).isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());

        // stopped while focus was away
        controller.getTransportControls().play();
        idle();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        controller.getTransportControls().stop();
        idle();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        // After a stop, regaining focus leaves the session stopped.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }

    @Test
    public void aSourceThatCantBeReadReleasesThePlayersItFreed() throws Exception {
        playMix("2#0.6,13#0.3");
        // Reading this uri throws, so PLAY_NOW for it fails after the previous mix's players were
        // let go.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///gone.mp3"), new IOException("unreadable"));
        Sound gone = new Sound();
        gone.setSource("gone", Sound.SoundType.Local);
        gone.setSourceUri("file:///gone.mp3");
        Bundle args = new Bundle();
        args.putParcelable("ARGS_ITEM", SoundConverter.toMediaMetadata(gone));
        controller.getTransportControls().sendCustomAction("com.android.uamp.PLAY_NOW", args);
        idle();
        // Both players of the previous mix end released, so the failed switch leaves no player
        // behind.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void theSleepTimerPausesAndTellsTheApp() {
        playMix("1#0.5");
        // The data extra is the timer length in ms; calling onStartCommand directly skips the
        // started-service round trip.
        service.onStartCommand(new Intent(app, MusicService.class).setAction("ACTION_SLEEP_START").putExtra("data", 3000L), 0, 1);
        assertEquals(3000, TimerStore.getInstance().getSleepTime());
        // Advancing the clock 100 ms past the 3000 ms timer lets it fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        // When the timer fires, the session pauses, the app records a pending time-up, the stored
        // sleep time resets to 0 and the last broadcast is the time-up action.
        assertTrue(app.isTimeUpPending());
        assertEquals(0, TimerStore.getInstance().getSleepTime());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(TimeUpBroadcaster.ACTION_TIME_UP, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aCancelledTimerDoesNotFire() {
        playMix("1#0.5");
        service.onStartCommand(new Intent(app, MusicService.class).setAction("ACTION_SLEEP_START").putExtra("data", 2000L), 0, 1);
        service.onStartCommand(new Intent(app, MusicService.class).setAction("ACTION_SLEEP_CANCEL"), 0, 2);
        // The 3000 ms wait outlasts the 2000 ms timer, so a callback left behind by the cancel
        // would have paused playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertFalse(app.isTimeUpPending());
        assertEquals(0, TimerStore.getInstance().getSleepTime());
    }

    @Test
    public void unpluggedHeadphonesPause() {
        playMix("1#0.5");
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        // The noisy broadcast only requests a service start with ACTION_CMD, and Robolectric
        // records that start without running it, so the test passes the intent to onStartCommand
        // itself.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("com.android.uamp.ACTION_CMD", command.getAction());
        service.onStartCommand(command, 0, 3);
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }
}
