package com.lordavia.whitenoise;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: Robolectric keeps static fields between tests, so the app's singletons are
 * dropped before each one; background tasks are waited for while the main looper runs.
 */
public final class TestSupport {
    private static final String[] SINGLETONS = {
            "com.lordavia.ad.AdManager",
            "com.lordavia.core.market.AppCoreManager",
            "com.lordavia.musictracker.dblib.MusicRepositoryImpl",
            "com.lordavia.musictracker.dblib.MusicDbHelper",
            "com.lordavia.musictracker.data.DataManager",
            "com.lordavia.musictracker.manager.TimerStore",
            "com.lordavia.userdatacollection.core.ConsentManager",
    };

    private TestSupport() {
    }

    public static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                Field f = Class.forName(name).getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                // not in the build yet
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
