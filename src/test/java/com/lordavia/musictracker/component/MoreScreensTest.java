/*
 * Covers the screens reached from the main screen apart from mix editing: the sleep timer and its
 * time-up screen, importing a song from the device's music behind a storage permission, the more
 * page's links, the exit sheet, and the splash shown on coming back. setUp() launches the app
 * fully, so each test starts with playback running. started() reads the activities the app starts
 * one at a time from the shadow's queue. deliverStartedServices hands the services started by the
 * timer screens to MusicService before the playback state is checked.
 */
package com.lordavia.musictracker.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.lordavia.musictracker.adapter.NoiseSelectionAdapter;
import com.lordavia.musictracker.data.DataManager;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.manager.TimerStore;
import com.lordavia.whitenoise.FakeMediaStore;
import com.lordavia.whitenoise.R;
import com.lordavia.whitenoise.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreScreensTest {
    private MainScreen screen;
    private MainActivity activity;

    @Before
    public void setUp() {
        screen = new MainScreen().launch();
        activity = screen.activity;
    }

    private void back() {
        // Sends only the key-down of back to the activity, then idles so any fragment it shows is
        // attached.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainScreen.idle(300);
    }

    private Intent started() {
        // Each call removes one intent from the queue of started activities, and gives null when
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the time chooser from the clock, sets the minutes wheel and presses the given button,
     * either OK or reset.
     */
    private void chooseSleepTime(int minutes, int button) {
        activity.findViewById(R.id.view_clock).performClick();
        MainScreen.idle(300);
        View chooser = screen.fragment("OptionsDialogFragment").getView();
        ((WheelPicker) chooser.findViewById(R.id.wheelM)).setValue(minutes);
        chooser.findViewById(button).performClick();
        MainScreen.idle(300);
        // Any service start the choice made is delivered before the test reads the timer or the
        // playback state.
        screen.deliverStartedServices();
    }

    @Test
    public void theSleepTimerCountsDownPausesAndShowsTheTimeUpScreen() {
        chooseSleepTime(1, R.id.btn_ok);
        // One minute is stored as 60000 ms.
        assertEquals(60000, TimerStore.getInstance().getSleepTime());
        // While the timer counts, the counter takes the clock's place.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_counter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_clock).getVisibility());

        // Idling 61 seconds passes the one-minute timer by a second.
        MainScreen.idle(61000);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, screen.state());
        Fragment timeUp = screen.fragment("TimeUpFragment");
        assertNotNull(timeUp);
        timeUp.getView().findViewById(R.id.btn_continue).performClick();
        MainScreen.idle(300);
        // As in chooseSleepTime, started services are delivered before the state is read.
        screen.deliverStartedServices();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, screen.state());
        assertNull(screen.fragment("TimeUpFragment"));
        // With the timer done, the clock shows again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_clock).getVisibility());
    }

    @Test
    public void resetCancelsTheTimerAndBackClosesTheTimeUpScreen() {
        chooseSleepTime(1, R.id.btn_ok);
        // Reset on a running timer stores 0 and hides the counter.
        chooseSleepTime(1, R.id.btn_reset);
        assertEquals(0, TimerStore.getInstance().getSleepTime());
        assertEquals(View.GONE, activity.findViewById(R.id.view_counter).getVisibility());
        // A full minute later playback still runs and no time-up screen appears.
        MainScreen.idle(61000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, screen.state());
        assertNull(screen.fragment("TimeUpFragment"));

        chooseSleepTime(1, R.id.btn_ok);
        MainScreen.idle(61000);
        // Back on the time-up screen closes it but leaves playback paused, unlike continue.
        screen.fragment("TimeUpFragment").getView().findViewById(R.id.btn_back).performClick();
        MainScreen.idle(300);
        assertNull(screen.fragment("TimeUpFragment"));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, screen.state());
    }

    private RecyclerView openChooserAndLocalMusic() {
        activity.showNoiseChoose();
        MainScreen.idle(300);
        Fragment chooser = screen.fragment("NoiseChooseFragment");
        RecyclerView list = chooser.getView().findViewById(R.id.list);
        // The rows are waited for before tapping, and row 0 leads to the device's music, which
        // first asks for the storage permission.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        MainScreen.tapRow(list, 0);
        MainScreen.idle(300);
        return list;
    }

    @Test
    public void anImportedSongBecomesANoiseOfTheNewMix() {
        // Registers the fake media store under the "media" authority before the chooser queries
        // it; the wait below expects two songs from it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        RecyclerView chooserList = openChooserAndLocalMusic();
        // The shadow records the request instead of answering it, so the test grants the
        // permission and delivers the result itself.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(99, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Fragment local = screen.fragment("LocalSoundFragment");
        RecyclerView songs = local.getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> songs.getAdapter().getItemCount() == 2);
        // Players made from here on come from the song previews; made is the index of the first of
        // them.
        int made = screen.players.size();
        MainScreen.tapRow(songs, 0);
        MainScreen.tapRow(songs, 1);
        MainScreen.tapRow(songs, 0);
        // Previewing the second song and then the first again ends the first preview player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.players.get(made)).getState());
        local.getView().findViewById(R.id.btn_next).performClick();
        NoiseSelectionAdapter adapter = (NoiseSelectionAdapter) chooserList.getAdapter();
        // The chooser's selection is filled after next is pressed, so the test polls until it
        // isn't empty.
        TestSupport.waitFor(() -> !adapter.getSelectedItems().isEmpty());

        Noise imported = adapter.getSelectedItems().get(0);
        assertEquals("Night Rain", imported.getName());
        // The imported noise gets a code of at least 100 and keeps the song's file URI as its
        // source.
        assertTrue(imported.getCode() >= 100);
        assertEquals("file:///sdcard/Music/night_rain.mp3", DataManager.getInstance().getNoise(activity, imported.getCode()).getSourceUri());
        List<Noise> catalogue = DataManager.getInstance().getNoises(activity);
        // The new noise is the catalogue's last one.
        assertEquals(imported.getCode(), catalogue.get(catalogue.size() - 1).getCode());
    }

    @Test
    public void aPermissionDeniedForGoodLeadsToTheAppSettings() {
        openChooserAndLocalMusic();
        // A denied result, with the permission never granted, shows a dialog whose positive button
        // leads to the settings.
        activity.onRequestPermissionsResult(99, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle(0);
        Intent settings = started();
        // Skips the permission-request intents the shadow recorded as started activities before
        // the settings intent.
        while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(settings.getAction())) {
            settings = started();
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings open on this app's page, named by a package URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void theMorePageStartsEachEntry() {
        activity.showGetMore();
        MainScreen.idle(300);
        View page = screen.fragment("GetMoreFragment").getView();
        // Pairs of a button id, kept as a string so both values fit one array, and the data URI
        // its click must start.
        String[][] expected = {
                {String.valueOf(R.id.btn_download_directly), "market://details?id=com.lordavia.whitenoise.pro"},
                {String.valueOf(R.id.btn_get_more_app), "http://play.google.com/store/search?q=pub:Example Studio"},
                {String.valueOf(R.id.btn_rate), "https://play.google.com/store/apps/details?id=" + activity.getPackageName()},
                {String.valueOf(R.id.btn_user_agreement), "https://www.app.example/useragreement/"},
                {String.valueOf(R.id.btn_privacy_policy), "https://www.app.example/privacypolicy/"},
        };
        // Each click's started intent is read right after the click, so the entries don't mix.
        for (String[] entry : expected) {
            page.findViewById(Integer.parseInt(entry[0])).performClick();
            assertEquals(entry[1], started().getDataString());
        }
        page.findViewById(R.id.btn_feedback).performClick();
        // Feedback starts a chooser, and the mail intent sits in its EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());

        page.findViewById(R.id.tv_consent).performClick();
        // The consent text opens an alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        page.findViewById(R.id.btn_share).performClick();
        MainScreen.idle(300);
        // Share shows the dialog fragment tagged ShareDialogFragment.
        assertTrue(((DialogFragment) screen.fragment("ShareDialogFragment")).getDialog().isShowing());
    }

    private View exitSheet() {
        // Back opens the exit sheet each time; the sheet's root view is returned so each of its
        // buttons can be found from one view.
        back();
        DialogFragment sheet = (DialogFragment) screen.fragment("BottomExitDialogFragment");
        return sheet.getDialog().findViewById(R.id.btn_exit).getRootView();
    }

    @Test
    public void theExitSheetExitsPlaysOnOrRates() {
        // The rating button starts the app's store page and leaves the activity running, so the
        // sheet can be opened again.
        exitSheet().findViewById(R.id.btn_sure).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), started().getDataString());
        assertFalse(activity.isFinishing());

        // Playing in the background finishes the activity while the session keeps playing.
        exitSheet().findViewById(R.id.btn_play_background).performClick();
        MainScreen.idle(0);
        assertTrue(activity.isFinishing());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, screen.state());
    }

    @Test
    public void exitStopsPlaybackAndFinishes() {
        // Exit both finishes the activity and stops playback.
        exitSheet().findViewById(R.id.btn_exit).performClick();
        MainScreen.idle(0);
        assertTrue(activity.isFinishing());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, screen.state());
    }

    @Test
    public void comingBackAfterTheTimeOutShowsTheResumeSplash() throws InterruptedException {
        // Moves MainActivity to the background, as a user leaving it would.
        screen.controller.pause().stop();
        // the time-out is read from the wall clock
        Thread.sleep(20100);
        screen.controller.restart().start().resume();
        Intent resume = started();
        // Coming back starts the splash with the resume action.
        assertEquals(SplashActivity.ACTION_RESUME_SPLASH, resume.getAction());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, resume).setup().get();
        splash.findViewById(R.id.skip_counter).performClick();
        MainScreen.idle(0);
        // Once skipped, the resume splash finishes without starting another activity, unlike the
        // first launch's splash.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
