/*
 * Not part of AdMob: the switch of the AdMob stand-ins (play-services-ads is not served). An ad
 * request completes with a loaded placeholder ad, or with a load error when a test sets loadsFail.
 */
package com.google.android.gms.ads;

public final class StandInAds {
    public static volatile boolean loadsFail;

    public static LoadAdError failure() {
        return loadsFail ? new LoadAdError(3, "No fill (stand-in)") : null;
    }
}
