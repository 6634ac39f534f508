/* Stand-in for AppLovin's SDK (not served): records the consent it is given in the log. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    /**
     * Logs only, where AppLovin stores it.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
        Log.i("AdConsent", "applovin " + consent);
    }
}
