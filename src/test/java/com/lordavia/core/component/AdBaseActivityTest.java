/*
 * Checks the behaviour AdBaseActivity adds on top of AdBaseApplication. It covers tracking when
 * the app goes to the background, showing a dialog shortly after the user returns, showing an
 * interstitial on every seventh screen, and showing one on demand. setUp initialises ads for the
 * Google Play free channel and waits for the config to load, since every test depends on ad
 * strategies.
 */
package com.lordavia.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdUnitProvider;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.market.AppCoreManager;
import com.lordavia.whitenoise.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class AdBaseActivityTest {
    /**
     * An empty subclass so Robolectric can build AdBaseActivity, which is not launched on its own.
     */
    public static class Screen extends AdBaseActivity {
    }

    private AdBaseApplication app;

    @Before
    public void setUp() {
        TestSupport.resetAds();
        app = (AdBaseApplication) RuntimeEnvironment.getApplication();
        AppCoreManager.detectChannel("google_play_free");
        AdManager.init(app, "config.json", AppCoreManager.getInstance().getChannelName(), new AdUnitProvider());
        TestSupport.waitFor(app::isConfigLoaded);
    }

    @Test
    public void tracksTheBackgroundAndPromptsAfterTheReturn() {
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        assertFalse(app.isInBackground());

        // Stopping the only screen marks the app as in the background and has an ad ready for the
        // return.
        screen.pause().stop();
        assertTrue(app.isInBackground());
        assertTrue(app.isAdReady());

        screen.restart().start().resume();
        assertFalse(app.isInBackground());
        // The dialog is not shown at once on return; it appears only after 1600 ms of main-looper
        // time have run.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void everySeventhScreenShowsAnInterstitial() {
        Robolectric.buildActivity(Screen.class).setup();
        ActivityController<Screen> second = Robolectric.buildActivity(Screen.class).setup();
        int shown = PublisherInterstitialAd.getShownCount();
        // Six background-and-return cycles on the second screen, on top of the two set-ups, lead
        // to exactly one interstitial.
        for (int i = 1; i < 7; i++) {
            second.pause().stop().restart().resume();
        }
        TestSupport.waitFor(() -> PublisherInterstitialAd.getShownCount() == shown + 1);
        // The next cycle must not show another one, and idling the looper makes sure any posted
        // show would already have run.
        second.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, PublisherInterstitialAd.getShownCount());
    }

    @Test
    public void anInterstitialOnDemandShowsIntoTheContent() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        int shown = PublisherInterstitialAd.getShownCount();
        // The interstitial count must rise by one even though no callback is passed.
        AdManager.getInstance().showInterstitialWithoutCallback(screen);
        TestSupport.waitFor(() -> PublisherInterstitialAd.getShownCount() == shown + 1);
    }
}
