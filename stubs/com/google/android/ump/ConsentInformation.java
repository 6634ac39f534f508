/*
 * Stand-in for Google's User Messaging Platform (UMP, not served): consent is required until the
 * user answers the consent form once; the answer is kept in the app's preferences.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences prefs;
    private boolean updated;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * Any answer, even a refusal, counts as OBTAINED; after an update the status is otherwise
     * always REQUIRED, never NOT_REQUIRED as in UMP.
     */
    public int getConsentStatus() {
        if (prefs.getBoolean("answered", false)) return ConsentStatus.OBTAINED;
        return updated ? ConsentStatus.REQUIRED : ConsentStatus.UNKNOWN;
    }

    public boolean isConsentFormAvailable() {
        return updated;
    }

    /**
     * The parameters are ignored and failure is never called.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        updated = true;
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }

    void recordAnswer(boolean personalized) {
        prefs.edit().putBoolean("answered", true).putBoolean("personalized", personalized).apply();
    }
}
