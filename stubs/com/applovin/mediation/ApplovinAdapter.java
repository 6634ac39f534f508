/* Stand-in for the AppLovin mediation adapter (not served): names the network. */
package com.applovin.mediation;

public class ApplovinAdapter {
}
