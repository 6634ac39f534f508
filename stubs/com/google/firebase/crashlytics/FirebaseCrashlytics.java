/*
 * Stand-in for Firebase Crashlytics (the Firebase SDK is not served): each recorded exception is
 * written to the log under the tag "FirebaseCrashlytics". Called members only.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    public static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Logs only; Crashlytics uploads it as a non-fatal.
     */
    public void recordException(Throwable throwable) {
        Log.e(TAG, "non-fatal", throwable);
    }
}
