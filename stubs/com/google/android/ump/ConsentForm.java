/* Stand-in for Google's User Messaging Platform (UMP, not served): a plain two-choice dialog. */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation info;

    ConsentForm(ConsentInformation info) {
        this.info = info;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // A plain dialog whose dismissal always reports a null error; UMP shows its configured
        // form.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy choices")
                .setMessage("Ads in this app may be personalized.")
                .setPositiveButton("Consent", (d, w) -> info.recordAnswer(true))
                .setNegativeButton("Do not consent", (d, w) -> info.recordAnswer(false))
                .setOnDismissListener(d -> listener.onConsentFormDismissed(null))
                .setCancelable(false)
                .show();
    }
}
