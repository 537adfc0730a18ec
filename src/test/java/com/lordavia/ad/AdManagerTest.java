/*
 * Covers AdManager start-up: which providers get registered and which config source takes effect.
 * The candidates are a remote config cached in the "remote_config" preferences under ads_strategy
 * and ads_update_time, the config.json asset, or a sample built from the providers when the cache
 * cannot be parsed. Each test seeds those preferences before startAds(), because init reads them.
 * The refresh test points the adconfig.url system property at a MockWebServer so the download path
 * and its caching can be checked.
 */
package com.lordavia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.ad.core.BaseAd;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.market.AppCoreManager;
import com.lordavia.whitenoise.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class AdManagerTest {
    /**
     * This minimal remote config has a 24-hour update cycle and a single slot, remote_slot, with
     * one admob banner. Tests derive variants with String.replace; replacing "true" with "false"
     * turns the slot's show flag off.
     */
    private static final String REMOTE = "{\"updateCycle\":{\"hours\":24},\"ads\":[{\"position\":\"remote_slot\","
            + "\"strategy\":{\"show\":true,\"display\":[{\"adName\":\"admob\",\"adType\":\"banner\",\"unitName\":\"banner\"}]}}]}";

    private AdBaseApplication app;
    private SharedPreferences prefs;
    /**
     * The URL property is read when the test object is created, so tearDown can put it back after
     * the refresh test overwrites it.
     */
    private final String defaultUrl = System.getProperty("adconfig.url");

    @Before
    public void setUp() {
        TestSupport.resetAds();
        app = (AdBaseApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        System.setProperty("adconfig.url", defaultUrl);
    }

    /**
     * The channel is detected first because init takes the channel name from AppCoreManager.
     */
    private void startAds() {
        // as MusicApp does
        AppCoreManager.detectChannel("google_play_free");
        AdManager.init(app, "config.json", AppCoreManager.getInstance().getChannelName(), new AdUnitProvider());
    }

    @Test
    public void startUpRegistersProvidersAndAppliesTheLocalConfig() {
        // Stamping the update time with the current time in seconds makes the cached config count
        // as current. The refresh test leaves it unset so that a download happens.
        prefs.edit().putLong("ads_update_time", System.currentTimeMillis() / 1000).commit();
        startAds();
        assertTrue(AdManager.getInstance().isProviderEnabled("admob"));
        assertTrue(AdManager.getInstance().isProviderEnabled("facebook"));

        TestSupport.waitFor(() -> AdManager.getInstance().getStrategyForPosition("main_banner") != null);
        assertTrue(app.isConfigLoaded());
        // Every other slot defined in config.json must be switched on.
        for (String slot : new String[]{"interstitial", "exit_menu", "float_button", "item_list", "splash"}) {
            assertTrue(slot, AdManager.getInstance().getStrategyForPosition(slot).isShow());
        }
        assertEquals("main_banner", AdManager.getInstance().getStrategyForPosition("main_banner").getAdPosition());
    }

    @Test
    public void whatCantBeShownStillAnswers() {
        // The cached remote config here defines only an interstitial whose show flag is false.
        prefs.edit().putString("ads_strategy", REMOTE.replace("remote_slot", "interstitial").replace("true", "false"))
                .putLong("ads_update_time", System.currentTimeMillis() / 1000).commit();
        startAds();
        TestSupport.waitFor(() -> AdManager.getInstance().getStrategyForPosition("interstitial") != null);
        final List<String> closed = new ArrayList<>();
        AdManager.getInstance().showInterstitial(Robolectric.buildActivity(Activity.class).setup().get(),
                new AdBanner.Listener() {
                    @Override
                    public void onClose() {
                        closed.add("closed");
                    }

                    @Override
                    public void onAdReady(BaseAd ad) {
                    }

                    @Override
                    public void onNoAd() {
                    }
                });
        // The interstitial cannot be shown, yet onClose has already fired once by the time
        // showInterstitial returns, so callers waiting on it are never left hanging.
        assertEquals(1, closed.size());

        // AdMob makes no feed ads: a placeholder stands in
        assertTrue(AdManager.getInstance().createNativeFeedAd(app, "banner", "admob", "page") instanceof PlaceholderNativeFeedAd);
    }

    @Test
    public void aCachedRemoteConfigWinsOverTheAsset() {
        prefs.edit().putString("ads_strategy", REMOTE)
                .putLong("ads_update_time", System.currentTimeMillis() / 1000).commit();
        startAds();
        TestSupport.waitFor(() -> AdManager.getInstance().getStrategyForPosition("remote_slot") != null);
        // The cached remote config replaces the asset as a whole, so slots that only the asset
        // defines, such as main_banner, are gone.
        assertNull(AdManager.getInstance().getStrategyForPosition("main_banner"));
    }

    @Test
    public void anUnreadableConfigFallsBackToTheSampleWithTheProvidersSlots() {
        // A cache that cannot be parsed sends start-up to the provider sample. In that sample
        // item_list leads with facebook and there is no main_banner.
        prefs.edit().putString("ads_strategy", "{not json")
                .putLong("ads_update_time", System.currentTimeMillis() / 1000).commit();
        startAds();
        TestSupport.waitFor(() -> AdManager.getInstance().getStrategyForPosition("exit_menu") != null);
        assertEquals("facebook", AdManager.getInstance().getStrategyForPosition("item_list").getDisplay().get(0).getAdName());
        assertNull(AdManager.getInstance().getStrategyForPosition("main_banner"));
    }

    @Test
    public void anOutdatedConfigIsRefreshedFromTheServerAndCached() throws Exception {
        // Two responses are queued in order. The start-up fetch gets the config body, and the
        // later explicit load gets a 404.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(REMOTE));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            // No update time is stored in this test, so start-up treats the config as outdated and
            // fetches it from this URL.
            System.setProperty("adconfig.url", server.url("/remoteconfig/").toString());
            startAds();
            TestSupport.waitFor(() -> AdManager.getInstance().getStrategyForPosition("remote_slot") != null);
            RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
            // Without a category, the request path is the package name with dots turned into
            // underscores, plus ".json".
            assertEquals("/remoteconfig/com_lordavia_whitenoise.json", request.getPath());
            assertTrue(prefs.getString("ads_strategy", "").contains("remote_slot"));
            assertTrue(prefs.getLong("ads_update_time", 0) > 0);

            // a category and sub-category take the other form; a 404 leaves the config as it is
            AdConfigLoader.loadRemoteConfig(app, "cat", "sub");
            request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("/remoteconfig/com_lordavia_whitenoise/cat/sub/config.json", request.getPath());
            TestSupport.waitFor(() -> true);
            // After the 404, both the strategy in memory and the cached JSON remain from the first
            // download.
            assertNotNull(AdManager.getInstance().getStrategyForPosition("remote_slot"));
            assertFalse(prefs.getString("ads_strategy", "").isEmpty());
        } finally {
            server.shutdown();
        }
    }
}
