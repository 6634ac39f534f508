/* Stand-in for the Vungle mediation adapter (not served): names the network. */
package com.vungle.mediation;

public class VungleInterstitialAdapter {
}
