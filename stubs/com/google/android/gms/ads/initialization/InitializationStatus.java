/* Stand-in for AdMob's InitializationStatus (play-services-ads is not served). */
package com.google.android.gms.ads.initialization;

/**
 * Holds no adapter states, unlike AdMob's.
 */
public class InitializationStatus {
}
