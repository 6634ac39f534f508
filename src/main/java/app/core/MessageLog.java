/*
 * Turns category, action, label and screen events into analytics bundles and records them. Every
 * event goes through one shared record step, which catches any exception and reports it, so
 * logging never throws an Exception to the caller. logOnce keeps a process-wide set of names so
 * each screen is recorded at most once per process.
 */
package app.core;

import android.os.Bundle;

import com.dorvivia.songflip.AppController;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's event log: categories, actions, labels and screens, recorded through the analytics
 * that AnalyticsLogger uses.
 */
public class MessageLog {
    /**
     * Lives for the whole process and never shrinks; only logOnce touches it, under the class
     * lock.
     */
    private static final Set<String> loggedOnce = new HashSet<>();

    public static void log(String category, String action) {
        logDetailed(category, action, null);
    }

    public static void logEvent(String category, String action) {
        logDetailed(category, action, null);
    }

    public static void logDetailed(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        // A null label is left out of the bundle rather than stored as an empty value.
        if (label != null) {
            bundle.putString("label", label);
        }
        record("app_event", bundle);
    }

    public static void logScreen(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", name);
        record("screen_view", bundle);
    }

    /** Logs the screen the first time it shows in this process. */
    public static synchronized void logOnce(String name) {
        // add returns false for a name already seen, so a repeat call logs nothing.
        if (loggedOnce.add(name)) {
            logScreen(name);
        }
    }

    private static void record(String event, Bundle bundle) {
        try {
            FirebaseAnalytics.getInstance(AppController.getInstance()).logEvent(event, bundle);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
