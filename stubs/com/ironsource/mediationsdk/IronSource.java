/* Stand-in for IronSource's SDK (not served): records the consent in the log. */
package com.ironsource.mediationsdk;

import android.util.Log;

public class IronSource {
    /**
     * Only logs the value.
     */
    public static void setConsent(boolean consent) {
        Log.i("AdConsent", "ironsource " + consent);
    }
}
