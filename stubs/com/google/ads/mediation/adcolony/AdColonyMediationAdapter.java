/* Stand-in for the AdColony mediation adapter (not served): records the consent in the log. */
package com.google.ads.mediation.adcolony;

import android.util.Log;

public class AdColonyMediationAdapter {
    private static final AppOptions options = new AppOptions();

    public static AppOptions getAppOptions() {
        return options;
    }

    public static class AppOptions {
        /**
         * Both setters only log here, where AdColony's options store the values.
         */
        public AppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
            Log.i("AdConsent", "adcolony " + framework + " required " + required);
            return this;
        }

        public AppOptions setPrivacyConsentString(String framework, String consent) {
            Log.i("AdConsent", "adcolony " + framework + " " + consent);
            return this;
        }
    }
}
