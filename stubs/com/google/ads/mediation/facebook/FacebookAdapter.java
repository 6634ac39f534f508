/* Stand-in for the Facebook mediation adapter of AdMob (not served): names the network. */
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
