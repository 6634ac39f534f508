/*
 * Records a throwable as a non-fatal exception in Firebase Crashlytics.
 */
package app.core;

public class CrashReporter {

    public static void logException(final Throwable throwable) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
