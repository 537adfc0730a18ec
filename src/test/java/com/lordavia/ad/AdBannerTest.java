/*
 * Exercises the banner slots that AdBannerFactory builds from an AdStrategy: how a display is
 * picked by channel and country rules, how sequential and percentage strategies choose the next
 * display, how errors move a slot on, and how release clears it. Each test starts from reset ad
 * state with the Google Play free channel and the asset config loaded, and shows into a fresh
 * FrameLayout. Most tests build strategies directly from JSON with strategy() instead of reading
 * them from AdManager.
 */
package com.lordavia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.market.AppCoreManager;
import com.lordavia.whitenoise.TestSupport;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class AdBannerTest {
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        // AdManager is reached through getInstance(), so state left by earlier tests is cleared
        // before init runs again.
        TestSupport.resetAds();
        AppCoreManager.detectChannel("google_play_free");
        AdManager.init((AdBaseApplication) RuntimeEnvironment.getApplication(), "config.json",
                AppCoreManager.getInstance().getChannelName(), new AdUnitProvider());
        // The config loads in the background; waitFor polls until the main_banner strategy is
        // available, so tests never see a half-initialised manager.
        TestSupport.waitFor(() -> AdManager.getInstance().getStrategyForPosition("main_banner") != null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * displays is a comma-joined list of display objects without the surrounding brackets. show
     * and retry are on and retryTimes is 2 for every strategy built here, and the position is set
     * after parsing because the JSON carries none.
     */
    private static AdStrategy strategy(String name, String displays) {
        AdStrategy s = new Gson().fromJson("{\"name\":\"" + name + "\",\"show\":true,\"retry\":true,\"retryTimes\":2,"
                + "\"display\":[" + displays + "]}", AdStrategy.class);
        s.setAdPosition("main_banner");
        return s;
    }

    /**
     * Both display prefixes are left open without a closing brace, so callers can append fields
     * such as channel, country or rate and then close the object with "}".
     */
    private static final String BANNER = "{\"adName\":\"admob\",\"adType\":\"banner\",\"unitName\":\"banner\"";
    private static final String NATIVE = "{\"adName\":\"facebook\",\"adType\":\"native_small\",\"unitName\":\"exit_menu\"";

    @Test
    public void theMainBannerSlotShowsItsAd() {
        AdStrategy s = AdManager.getInstance().getStrategyForPosition("main_banner");
        AdBanner banner = AdBannerFactory.create(s);
        banner.showInto(container);
        // The ad loads after showInto returns, so the test waits on isLoaded before inspecting the
        // view tree.
        TestSupport.waitFor(() -> banner.getCurrentAd().isLoaded());
        PublisherAdView view = (PublisherAdView) container.getChildAt(0);
        // The slot's first child is the ad view, and that view's first child is a TextView whose
        // text must read "Ad".
        assertEquals("Ad", ((TextView) view.getChildAt(0)).getText().toString());
        // After release the slot no longer holds a current ad.
        banner.release();
        assertNull(banner.getCurrentAd());
    }

    @Test
    public void channelAndCountryRulesPickTheDisplay() {
        // Under the googleplay channel, display 0 is rejected by "!googleplay" and display 1 by
        // "!us" in this test environment. Display 2 passes on "@googleplay" and "!cn", so showInto
        // settles on index 2, which is a banner.
        AdBanner banner = AdBannerFactory.create(strategy("sequential",
                BANNER + ",\"channel\":\"!googleplay\"}," + NATIVE + ",\"country\":\"!us\"},"
                        + BANNER + ",\"channel\":\"@googleplay\",\"country\":\"!cn\"}"));
        banner.showInto(container);
        assertEquals("banner", banner.getCurrentAd().getAdType());
        assertEquals(2, banner.getCurrentIndex());

        // "*" lets every channel and country through
        banner = AdBannerFactory.create(strategy("sequential", BANNER + ",\"channel\":\"*\",\"country\":\"*\"}"));
        banner.showInto(container);
        assertEquals("banner", banner.getCurrentAd().getAdType());
    }

    @Test
    public void aSequentialBannerShowsTheNextDisplayEachCycle() {
        // Each showInto advances to the next display and wraps around after the last one: banner,
        // native_small, then banner again.
        AdBanner banner = AdBannerFactory.create(strategy("sequential", BANNER + "}," + NATIVE + "}"));
        banner.showInto(container);
        assertEquals("banner", banner.getCurrentAd().getAdType());
        banner.showInto(container);
        assertEquals("native_small", banner.getCurrentAd().getAdType());
        banner.showInto(container);
        assertEquals("banner", banner.getCurrentAd().getAdType());
    }

    @Test
    public void percentageShowsEqualRatesEvenly() {
        // Both displays carry a rate of 0.1, and the rates need not add up to 1. Equal weights
        // should pick index 0 about half the time, so 1000 draws must land strictly between 400
        // and 600.
        PercentageAdSpace banner = (PercentageAdSpace) AdBannerFactory.create(strategy("percentage",
                NATIVE + ",\"rate\":0.1}," + BANNER + ",\"rate\":0.1}"));
        int first = 0;
        for (int i = 0; i < 1000; i++) {
            if (banner.nextIndex() == 0) first++;
        }
        assertTrue(String.valueOf(first), first > 400 && first < 600);
    }

    @Test
    public void percentageNeverPicksAZeroRate() {
        for (int i = 0; i < 20; i++) {
            // A display with rate 0 must never be chosen, so across 20 fresh slots the banner at
            // index 1 is always the one shown.
            AdBanner banner = AdBannerFactory.create(strategy("percentage",
                    NATIVE + ",\"rate\":0}," + BANNER + ",\"rate\":3}"));
            assertTrue(banner instanceof PercentageAdSpace);
            banner.showInto(container);
            assertEquals("banner", banner.getCurrentAd().getAdType());
            // The stored rate of 3 is read back as 1, which is 3 divided by the total weight of 0
            // + 3. The rates are normalised when the slot is built.
            assertEquals(1f, banner.getStrategy().getDisplay().get(1).getRate(), 0f);
        }
    }

    @Test
    public void aFailedAdMovesOnToTheNextDisplayWithinTheRetries() {
        // Traced with retryTimes 2: banner fails and moves to native_small, that fails and wraps
        // to banner, that fails and moves to native_small. The fourth error leaves native_small in
        // place, so failures stop moving the slot once the retries are used up.
        AdBanner banner = AdBannerFactory.create(strategy("sequential", BANNER + "}," + NATIVE + "}"));
        banner.showInto(container);
        assertEquals("banner", banner.getCurrentAd().getAdType());
        banner.onError("no fill");
        assertEquals("native_small", banner.getCurrentAd().getAdType());
        banner.onError("no fill");
        assertEquals("banner", banner.getCurrentAd().getAdType());
        banner.onError("no fill");
        assertEquals("native_small", banner.getCurrentAd().getAdType());
        banner.onError("no fill");
        assertEquals("native_small", banner.getCurrentAd().getAdType());
    }
}
