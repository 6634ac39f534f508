/* Stand-in for AdMob's LoadAdError (play-services-ads is not served). Called members only. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
