package com.dorvivia.songflip;

import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Util.AppOpenManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.core.AdManager;
import app.core.AnalyticsLogger;
import app.core.AppState;
import app.core.NotificationHelper;
import app.core.TopSongAlarmScheduler;
import standin.StandInServer;
import util.ToastUtil;

/** What the tests share: the app's state started again, the stand-in server, and waiting for it. */
public final class TestApp {
    /**
     * Robolectric keeps static fields from one test to the next, while each test gets a new
     * Application: this starts the app's state again on the current one, as the app's start does.
     */
    public static AppState restartState() throws Exception {
        // Nulling each class's static instance field makes its next getInstance() build a new
        // object on this test's Application; a class without a field of that name makes
        // getDeclaredField throw NoSuchFieldException.
        for (Class<?> singleton : new Class<?>[]{AppState.class, AnalyticsLogger.class,
                NotificationHelper.class, TopSongAlarmScheduler.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The ad flags and the cached interstitial go back to their starting values, so one test's
        // ad state does not carry into the next.
        resetStatic(AdManager.class, "initialized", false);
        resetStatic(AdManager.class, "loading", false);
        resetStatic(AdManager.class, "interstitialLoading", false);
        resetStatic(AdManager.class, "interstitialAd", null);
        resetStatic(AppOpenManager.class, "isShowingAd", false);
        resetStatic(AppOpenManager.class, "isFetching", false);
        resetStatic(AppOpenManager.class, "lastShownTime", 0L);
        return AppState.getInstance();
    }

    private static void resetStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the app's state again and launches MainActivity, as a user opens the app. */
    public static MainActivity launch() throws Exception {
        server();
        restartState();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static Track track(String id, String title) {
        Track track = new Track();
        track.id = id;
        track.title = title;
        track.stream_url = "http://localhost:" + StandInServer.PORT + "/media/" + ToastUtil.getProviderName()
                + ":tracks:" + id + "/stream";
        track.artwork_url = "http://localhost:" + StandInServer.PORT + "/art/" + id + "-large.png";
        return track;
    }

    public static StandInServer server() throws IOException {
        return StandInServer.start(ToastUtil.getProviderName());
    }

    /** Runs the main looper until the condition holds (network answers arrive there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A ten-second wall-clock limit; past it the test fails with an AssertionError instead of
        // hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            // The short sleep leaves time for answers to be posted before the looper is drained
            // again.
            Thread.sleep(5);
        }
    }
}
