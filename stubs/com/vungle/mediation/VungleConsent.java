/* Stand-in for the Vungle mediation adapter (not served): records the consent in the log. */
package com.vungle.mediation;

import android.util.Log;

import com.vungle.warren.Vungle;

public class VungleConsent {
    public static void updateConsentStatus(Vungle.Consent consent, String version) {
        Log.i("AdConsent", "vungle " + consent + " " + version);
    }
}
