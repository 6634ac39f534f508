/* Stand-in for the AdColony mediation adapter (not served): names the network. */
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
