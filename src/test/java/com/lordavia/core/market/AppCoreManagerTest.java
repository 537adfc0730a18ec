/*
 * Checks AppCoreManager's channel detection from a build-flavour string, its store links and its
 * feedback mail. detectChannel changes the state seen through getInstance(), so the same reference
 * m reflects each new channel. Store links fall back to the web when no store app resolves the
 * market intent; installStore registers one so the market form can be checked.
 */
package com.lordavia.core.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.core.AdBaseApplication;
import com.lordavia.whitenoise.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class AppCoreManagerTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetAds();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void detectsTheStoreChannel() {
        // "google_play_free" gives channel name "googleplay", the free and overseas flags, and
        // both More Apps and Help enabled.
        AppCoreManager.detectChannel("google_play_free");
        AppCoreManager m = AppCoreManager.getInstance();
        assertTrue(m.isGooglePlay());
        assertFalse(m.isSamsung());
        assertTrue(m.isFree());
        assertTrue(m.isOverseas());
        assertEquals("googleplay", m.getChannelName());
        assertTrue(m.hasMoreApps());
        assertTrue(m.isHelpEnabled());

        // "samsung" has no "_free" suffix, so isFree turns false.
        AppCoreManager.detectChannel("samsung");
        assertTrue(m.isSamsung());
        assertFalse(m.isGooglePlay());
        assertFalse(m.isFree());
        assertEquals("samsung", m.getChannelName());

        // "xiaomi_free" maps to the name "mi" with channel type "china", which switches Help and
        // More Apps off.
        AppCoreManager.detectChannel("xiaomi_free");
        assertEquals("mi", m.getChannelName());
        assertEquals("china", m.getChannelType());
        assertFalse(m.isHelpEnabled());
        assertFalse(m.hasMoreApps());

        // A flavour that matches no known store falls back to "other" for both name and type.
        AppCoreManager.detectChannel("somewhere");
        assertEquals("other", m.getChannelName());
        assertEquals("other", m.getChannelType());
    }

    @Test
    public void opensTheStoreAppOrFallsBackToTheWeb() {
        AppCoreManager.detectChannel("google_play_free");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // No activity resolves the market URI yet, so openStore starts the https Play Store page
        // instead.
        AppCoreManager.getInstance().openStore(activity, "com.example.app");
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", web.getDataString());

        // Once the Play Store package resolves these exact market URIs, openStore uses the market
        // link and pins the intent to that package.
        installStore("market://details?id=com.example.app");
        installStore("market://search?q=pub:Example Studio");
        AppCoreManager.getInstance().openStore(activity, "com.example.app");
        Intent store = nextStarted();
        assertEquals("market://details?id=com.example.app", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // searchStore builds a "pub:" search for the publisher, and openMarket opens a details
        // link for any package.
        AppCoreManager.getInstance().searchStore(activity, "Example Studio");
        assertEquals("market://search?q=pub:Example Studio", nextStarted().getDataString());

        AppCoreManager.getInstance().openMarket(activity, "com.lordavia.whitenoise.pro");
        assertEquals("market://details?id=com.lordavia.whitenoise.pro", nextStarted().getDataString());
    }

    @Test
    public void sendsFeedbackMail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are the address, chooser title, app name, version code and version name.
        // The subject becomes "Feedback: " plus the app name, and the body lists the package and
        // version name.
        AppCoreManager.getInstance().sendFeedback(activity, "support@app.example", "Send mail", "White Noise", "39", "2.16.1");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback: White Noise", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Package Name: " + app.getPackageName()));
        assertTrue(body, body.contains("Version Name: 2.16.1"));
    }

    /**
     * The ResolveInfo is registered for an ACTION_VIEW intent with this exact URI, so only
     * matching intents resolve to the store.
     */
    private void installStore(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "com.android.vending.Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * Takes the next started intent off the queue, so each assertion sees the activities in the
     * order they were started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
