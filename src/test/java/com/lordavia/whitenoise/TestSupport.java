package com.lordavia.whitenoise;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.uamp.MusicService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: Robolectric keeps static fields between tests, so the app's singletons are
 * dropped before each one; background tasks are waited for while the main looper runs.
 * Robolectric creates the application first: resetSingletons drops the data singletons, which
 * would still point at the last test's database; resetAds also drops the ones the application
 * sets up, for tests that start the ad layer themselves.
 */
public final class TestSupport {
    /**
     * Each class listed must hold its singleton in a static field named "instance".
     */
    private static final String[] SINGLETONS = {
            "com.lordavia.musictracker.dblib.MusicRepositoryImpl",
            "com.lordavia.musictracker.dblib.MusicDbHelper",
            "com.lordavia.musictracker.data.DataManager",
            "com.lordavia.musictracker.manager.TimerStore",
    };
    private static final String[] AD_SINGLETONS = {
            "com.lordavia.ad.AdManager",
            "com.lordavia.core.market.AppCoreManager",
            "com.lordavia.userdatacollection.core.ConsentManager",
    };

    private TestSupport() {
    }

    public static void resetSingletons() {
        reset(SINGLETONS);
    }

    public static void resetAds() {
        // Dropping the ad singletons also drops the data ones, so the data layer is rebuilt as
        // well.
        reset(SINGLETONS);
        reset(AD_SINGLETONS);
    }

    private static void reset(String[] names) {
        for (String name : names) {
            try {
                Field f = Class.forName(name).getDeclaredField("instance");
                f.setAccessible(true);
                // The field is static, so there is no receiver object.
                f.set(null, null);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                // not in the build yet
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Robolectric binds no service by itself: creates MusicService and hands its binder to
     * whoever binds it as a media browser service, as the system would.
     */
    public static MusicService startMusicService(Application app) {
        MusicService service = Robolectric.setupService(MusicService.class);
        ComponentName component = new ComponentName(app, MusicService.class);
        // The media browser binds with this action and component. Robolectric hands back the given
        // binder only for an intent that matches.
        Intent bind = new Intent("android.media.browse.MediaBrowserService").setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
        return service;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time because background threads run in real time, not
        // looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time to post results before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Once the interrupt flag is set, later sleeps return at once, so the loop spins
                // until the condition holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more, so one that became true on the last pass still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
