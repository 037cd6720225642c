package com.dalridex;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ads.AdManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the manifest joins it, on a phone as AppStart.host gives it; the static state one
 * run leaves behind (the sandbox keeps it between tests) is cleared first.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

    @Before
    public void phone() throws Exception {
        // The singleton is cleared through reflection, so getInstance builds a fresh AdManager for
        // each test.
        Field adManager = AdManager.class.getDeclaredField("instance");
        adManager.setAccessible(true);
        adManager.set(null, null);
        // Static fields outlive a test in the sandbox, so each is reset before host runs.
        MainActivity.initialized = false;
        MainActivity.ringtoneAdapter = null;
        LatestAppsParser.interstitialBitmap = null;
        com.facebook.ads.StandInNetwork.fill = false;
        com.google.android.gms.ads.StandInNetwork.fill = false;
        com.ironsource.mobilcore.MobileCore.shownTriggers.clear();
        // host tolerates a second call in the same JVM.
        AppStart.host();
    }

    /** Starts MainActivity and lets the list's background task finish. */
    public static MainActivity startMain() throws InterruptedException {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same readiness condition as AppStart.start.
        runUntil(() -> activity.ringtoneList.getAdapter() != null);
        return activity;
    }

    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        AppStart.runUntil(done);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
