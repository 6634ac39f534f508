/* Stand-in for the InMobi mediation adapter (not served): records the consent in the log. */
package com.google.ads.mediation.inmobi;

import android.util.Log;

import org.json.JSONObject;

public class InMobiConsent {
    /**
     * Logs only; InMobi applies it.
     */
    public static void updateGDPRConsent(JSONObject consent) {
        Log.i("AdConsent", "inmobi " + consent);
    }
}
