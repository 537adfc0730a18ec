/*
 * Drives the app the way a user launch does, in two steps: prepare() resets singletons, fakes
 * every MediaPlayer source and starts MusicService, then start() passes the splash, builds
 * MainActivity from the intent the splash started and waits until a title shows and playback is
 * playing. Tests may seed data between the two calls, and launch() runs both. After start(), the
 * helpers read the title bar, the media controller's state and metadata, fragments by tag and the
 * visible ring page, and send taps to the ring and to list rows. Each tap is followed by idling
 * the main looper so posted work has run.
 */
package com.lordavia.musictracker.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.uamp.MusicService;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.musictracker.component.fragment.RingFanViewFragment;
import com.lordavia.musictracker.view.RingFanView;
import com.lordavia.whitenoise.R;
import com.lordavia.whitenoise.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app started as a user starts it, through the splash to the main screen with MusicService
 * bound, and what the tests read and tap on it.
 */
public class MainScreen {
    /**
     * Every MediaPlayer created after prepare(), in creation order, so a test can note size()
     * before an action and then read the players that action made.
     */
    public final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Set by start() and null until then; every reader below dereferences it.
     */
    public MainActivity activity;
    public ActivityController<MainActivity> controller;
    /**
     * Set by prepare(); deliverStartedServices() hands intents to it directly.
     */
    public MusicService service;

    public MainScreen launch() {
        return prepare().start();
    }

    /** A fresh database and the service, before the app's screens start. */
    public MainScreen prepare() {
        TestSupport.resetSingletons();
        // Every data source reports a 3,600,000 ms duration and no preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // Registered before the service starts, so the service's own players are recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        service = TestSupport.startMusicService(RuntimeEnvironment.getApplication());
        return this;
    }

    public MainScreen start() {
        // what the splash's time gives on a device
        TestSupport.waitFor(((AdBaseApplication) RuntimeEnvironment.getApplication())::isConfigLoaded);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().findViewById(R.id.skip_counter).performClick();
        idle(0);
        // The splash's next started activity must be MainActivity, and building MainActivity from
        // this same intent keeps whatever extras the splash put on it.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        // the splash has finished itself
        splash.pause().stop().destroy();
        idle(500);
        // Polls until the title bar has text and the controller reports STATE_PLAYING; state()
        // gives -1 before the session connects, so polling early doesn't fail on a null
        // controller.
        TestSupport.waitFor(() -> title().length() > 0 && state() == PlaybackStateCompat.STATE_PLAYING);
        return this;
    }

    /** Robolectric doesn't start services: hands what the app started to MusicService. */
    public void deliverStartedServices() {
        Intent intent;
        // Drains the queue of recorded service starts: each call removes one intent, and null ends
        // the loop.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            // Intents with the media browser action are skipped, and every other intent goes to
            // the service.
            if (!"android.media.browse.MediaBrowserService".equals(intent.getAction())) {
                // Every intent is delivered with flags 0 and the same start id of 1.
                service.onStartCommand(intent, 0, 1);
            }
        }
        // Runs whatever the service posted while it handled the intents.
        idle(0);
    }

    public static void idle(long millis) {
        // In Robolectric's paused looper mode this advances the clock by millis and runs the tasks
        // due by then; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public String title() {
        return ((TextView) activity.findViewById(R.id.action_title)).getText().toString();
    }

    public MediaControllerCompat controller() {
        return MediaControllerCompat.getMediaController(activity);
    }

    public int state() {
        MediaControllerCompat c = controller();
        // -1 stands for "no controller yet" or "no playback state yet", apart from every
        // PlaybackStateCompat state.
        return c == null || c.getPlaybackState() == null ? -1 : c.getPlaybackState().getState();
    }

    public String playingTitle() {
        return controller().getMetadata().getDescription().getTitle().toString();
    }

    public Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public RingFanView ring() {
        // The shown page is the child of MainFragment whose user-visible hint is set, and it is
        // cast to RingFanViewFragment.
        for (Fragment page : fragment("MainFragment").getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return ((RingFanViewFragment) page).getFanView();
            }
        }
        throw new AssertionError("no page shown");
    }

    /** A tap or long press in the middle of a slot of the ring. */
    public void pressSlot(int slot, boolean longPress) {
        RingFanView ring = ring();
        // Each slot spans 60 degrees counted clockwise from the top, +30 aims at its middle, and
        // the point lies on a circle of a quarter of the smaller side. For slot 0 on a 400 by 400
        // view, r is 100 and the angle is 30 degrees. That gives x = 200 + 50 = 250 and y = 200 -
        // 86.6 = 113.4.
        float r = Math.min(ring.getWidth(), ring.getHeight()) * 0.25f;
        double angle = Math.toRadians(60 * slot + 30);
        float x = ring.getWidth() / 2f + r * (float) Math.sin(angle);
        float y = ring.getHeight() / 2f - r * (float) Math.cos(angle);
        long now = SystemClock.uptimeMillis();
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // A second of looper time between down and up lets the long-press timeout fire.
            idle(1000);
        }
        // The up event keeps the down time and takes the current uptime, so after a long press it
        // comes a second later.
        ring.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** Taps a row of a list, once the list is laid out. */
    public static void tapRow(RecyclerView list, int position) {
        // A fixed 480 by 4000 exact size lays out the rows that fit that height; a position below
        // them has no view holder and the click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }
}
