/*
 * Covers RateHelper's launch counting and rating prompt. The prompt appears until the user accepts
 * it, accepting sends them to the store, and channels other than Google Play count as already
 * rated. setUp resets shared state and builds an AppCompat activity for the dialog to attach to.
 */
package com.lordavia.core.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.market.AppCoreManager;
import com.lordavia.whitenoise.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class RateHelperTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetAds();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An AppCompat theme is applied because the prompt is an androidx AlertDialog.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
    }

    @Test
    public void countsLaunchesUpToThree() {
        // Five increments must leave the count at MAX_START_UP_TIMES, so the counter stops at the
        // cap instead of growing.
        for (int i = 0; i < 5; i++) {
            RateHelper.incrementStartUpTimes(activity);
        }
        assertEquals(RateHelper.MAX_START_UP_TIMES, RateHelper.getStartUpTimes(activity));
    }

    @Test
    public void promptsUntilRatedThenOpensTheStore() {
        AppCoreManager.detectChannel("google_play_free");
        // The prompt takes the activity through a WeakReference; the dialog is posted, so the
        // looper is idled before looking for it.
        RateHelper.promptIfNeeded(new WeakReference<>(activity));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // Pressing the positive button marks the app as rated and opens the store. No store app is
        // installed, so it goes to the https details page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RateHelper.isRated(activity));
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());

        // With the dialog record cleared, a second prompt call must create no dialog at all,
        // because the app is already rated.
        ShadowDialog.reset();
        RateHelper.promptIfNeeded(new WeakReference<>(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherChannelsCountAsRated() {
        // isRated follows the channel in effect when it is called: huawei counts as rated, while
        // Google Play free is not yet rated.
        AppCoreManager.detectChannel("huawei");
        assertTrue(RateHelper.isRated(activity));
        AppCoreManager.detectChannel("google_play_free");
        assertEquals(false, RateHelper.isRated(activity));
    }
}
