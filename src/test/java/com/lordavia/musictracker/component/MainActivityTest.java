/*
 * Drives the music screens through the MainScreen helper: the splash hand-off, page changes with
 * their mixes, play and pause with media keys, muting single noises, the help and ad buttons, and
 * back navigation. Each test gets a new MainScreen, and launch() keeps the started activity for
 * direct view lookups. The private wrappers only forward to the helper, which reads the shown
 * title, the playback state, the ring view and the playing title.
 */
package com.lordavia.musictracker.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.MixNoise;
import com.lordavia.musictracker.view.RingFanView;
import com.lordavia.whitenoise.R;
import com.lordavia.whitenoise.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainScreen screen;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Launching is left to each test so that the splash test can run without the main screen.
        screen = new MainScreen();
    }

    private void launch() {
        activity = screen.launch().activity;
    }

    private static void idle(long millis) {
        MainScreen.idle(millis);
    }

    private String title() {
        return screen.title();
    }

    private int state() {
        return screen.state();
    }

    private RingFanView ring() {
        return screen.ring();
    }

    private String playingTitle() {
        return screen.playingTitle();
    }

    @Test
    public void theSplashCountsDownToTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing starts right away; the splash waits through its countdown before starting
        // MainActivity and then finishes itself.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startsOnAMixPageThatPlays() {
        launch();
        assertFalse(ring().getMixItems().isEmpty());
        // The page title matching the playing title shows that the first page's mix started
        // playing at launch.
        assertEquals(title(), playingTitle());
        View banner = activity.findViewById(R.id.banner_ad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((android.view.ViewGroup) banner).getChildCount() > 0);
        assertFalse(screen.players.isEmpty());
    }

    @Test
    public void theArrowsChangeThePageAndItsMixPlays() {
        launch();
        ViewPager pager = activity.findViewById(R.id.fan_pager);
        int page = pager.getCurrentItem();
        // Clicks next unless the pager is already on its last page, in which case it clicks
        // previous, so the page always changes.
        View arrow = activity.findViewById(page + 1 < pager.getAdapter().getCount() ? R.id.img_next : R.id.img_previous);
        arrow.performClick();
        // 500 ms of looper time lets the page change settle.
        idle(500);
        assertTrue(pager.getCurrentItem() != page);
        // Playback follows the new page asynchronously, so the test waits until the playing title
        // catches up.
        TestSupport.waitFor(() -> title().equals(playingTitle()));
        // The expected title is the names of the ring's noises, in ring order, joined by single
        // spaces.
        StringBuilder names = new StringBuilder();
        for (MixNoise noise : ring().getMixItems()) {
            if (names.length() > 0) names.append(" ");
            names.append(DataManager.getInstance().getNoise(activity, noise.getIndex()).getName());
        }
        assertEquals(names.toString(), title());
    }

    @Test
    public void playPauseAndMediaKeysToggle() {
        launch();
        // Playback starts at launch, so the first click pauses. The button then reads "play", and
        // while playing it reads "stop".
        activity.findViewById(R.id.play_pause).performClick();
        idle(0);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(activity.getString(R.string.play), ((TextView) activity.findViewById(R.id.play_pause)).getText().toString());
        activity.findViewById(R.id.play_pause).performClick();
        idle(0);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(activity.getString(R.string.stop), ((TextView) activity.findViewById(R.id.play_pause)).getText().toString());
        // back from the background, the button still follows the player
        screen.controller.pause().stop().restart().resume();
        activity.findViewById(R.id.play_pause).performClick();
        idle(0);
        assertEquals(activity.getString(R.string.play), ((TextView) activity.findViewById(R.id.play_pause)).getText().toString());
        // Clicking once more resumes playback, so the media-key checks start from the playing
        // state.
        activity.findViewById(R.id.play_pause).performClick();
        idle(0);

        // Each play/pause key press toggles the state, just like the button.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        idle(0);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        idle(0);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void tappingASlotMutesThatNoiseAndSavesTheMix() {
        launch();
        RingFanView ring = ring();
        MixNoise first = ring.getMixItems().get(0);
        // Muting slot 0 sets its volume to 0, and the saved source records it as the noise index
        // followed by "#0.0".
        screen.pressSlot(0, false);
        assertEquals(0f, ring.getMixItems().get(0).getVolume(), 0f);
        String source = PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_playing_source", "");
        assertTrue(source, source.contains(first.getIndex() + "#0.0"));
        boolean muted = false;
        // At least one player must still be playing with its left volume at 0, so the mute reaches
        // the audio and does not stop it.
        for (MediaPlayer player : screen.players) {
            muted |= player.isPlaying() && shadowOf(player).getLeftVolume() == 0f;
        }
        assertTrue(muted);

        // each noise keeps its own toggle
        screen.pressSlot(1, false);
        // Muting slot 1 leaves slot 0 alone. Pressing slot 0 again brings it back to 0.5, the
        // volume it returns to in this mix.
        assertEquals(0f, ring.getMixItems().get(1).getVolume(), 0f);
        screen.pressSlot(0, false);
        assertEquals(0.5f, ring.getMixItems().get(0).getVolume(), 0f);
    }

    @Test
    public void helpOpensTheVideoAndTheAdButtonAnInterstitial() {
        launch();
        activity.findViewById(R.id.btn_help).performClick();
        // Help starts a YouTube intent for the help video.
        assertEquals("vnd.youtube:8pQ3E3zuOvk", shadowOf(activity).getNextStartedActivity().getDataString());

        // The ad button must raise the interstitial count by exactly one.
        int shown = PublisherInterstitialAd.getShownCount();
        activity.findViewById(R.id.btn_ad).performClick();
        TestSupport.waitFor(() -> PublisherInterstitialAd.getShownCount() == shown + 1);
    }

    @Test
    public void backPopsThenClosesThePanelThenOffersTheExitSheet() {
        launch();
        // showGetMore pushes one fragment onto the back stack, and the first back press pops it.
        activity.showGetMore();
        idle(0);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        back();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // With nothing on the back stack, back closes the open noises panel first and shows no
        // exit sheet yet.
        activity.findViewById(R.id.btn_noises).performClick();
        idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sliding_container).getVisibility());
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.sliding_container).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment"));

        // Only when nothing else is left to close does back show the exit sheet, found by its
        // fragment tag.
        back();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment"));
    }

    /**
     * Sends a back key press, then idles 300 ms so that animations and fragment changes finish
     * before the checks.
     */
    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
    }
}
