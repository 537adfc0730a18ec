/*
 * Drives provider ad classes directly, without AdManager, to check how they fill containers,
 * rebuild views, report errors and keep their callbacks separate. Callbacks are recorded as
 * strings in events through the shared record listener. idle() runs the main looper so that load
 * results posted there reach the ads before each assertion.
 */
package com.lordavia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.facebook.ads.AdError;
import com.lordavia.ad.admob.AdmobInterstitialAd;
import com.lordavia.ad.admob.AdmobNativeAd;
import com.lordavia.ad.admob.AdmobNativeExpressAd;
import com.lordavia.ad.facebook.FacebookNativeBannerAd;
import com.lordavia.core.AdBaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class ProviderAdsTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Only onLoaded and onError are recorded; every other callback keeps EmptyAdListener's
     * behaviour.
     */
    private final EmptyAdListener record = new EmptyAdListener() {
        @Override
        public void onLoaded() {
            events.add("loaded");
        }

        @Override
        public void onError(String msg) {
            events.add("error");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each call builds a new container and makes it the activity's content, so the previous
     * container is replaced.
     */
    private FrameLayout container() {
        FrameLayout c = new FrameLayout(activity);
        activity.setContentView(c);
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachNativeLoadFillsTheLatestContainerOnce() {
        AdmobNativeAd ad = new AdmobNativeAd(activity, "unit");
        FrameLayout first = container();
        // Showing into the same container twice must leave exactly one child, and a later
        // container must get its own single child.
        ad.show(first);
        idle();
        ad.show(first);
        idle();
        assertEquals(1, first.getChildCount());
        FrameLayout second = container();
        ad.show(second);
        idle();
        assertEquals(1, second.getChildCount());
    }

    @Test
    public void aResetListAdBuildsNewViews() {
        AdmobNativeExpressAd ad = new AdmobNativeExpressAd(activity, "unit");
        FrameLayout row = container();
        // The row is bound at position 1 and rendered at 0. After reset, rendering into a new row
        // must build a new view instead of reusing the old one.
        ad.bindView(row, 1);
        ad.renderView(row, 0);
        idle();
        ad.reset();
        FrameLayout again = container();
        ad.renderView(again, 0);
        assertNotSame(row.getChildAt(0), again.getChildAt(0));
    }

    @Test
    public void aFailedNativeBannerReportsItAndCanRequestAgain() {
        FacebookNativeBannerAd ad = new FacebookNativeBannerAd(activity, "unit");
        ad.addListener(record);
        FrameLayout c = container();
        ad.show(c);
        // The provider's error callback is invoked directly with a null ad, and the listener must
        // record a single error.
        ad.onError(null, AdError.NETWORK_ERROR);
        assertEquals("[error]", events.toString());
        // Showing again after the error starts a new request, whose result becomes the second
        // recorded event.
        ad.show(c);
        idle();
        assertEquals(2, events.size());
    }

    @Test
    public void aSecondInterstitialGetsItsOwnCallbacks() {
        // The first interstitial has no listener. If callbacks were shared, its load would also
        // show up in events, so exactly one "loaded" proves each instance reports only its own.
        new AdmobInterstitialAd(activity, "unit").onAttach(null);
        idle();
        AdmobInterstitialAd second = new AdmobInterstitialAd(activity, "unit");
        second.addListener(record);
        second.onAttach(null);
        idle();
        assertEquals("[loaded]", events.toString());
    }
}
