/* Stand-in for AdMob's RequestConfiguration (play-services-ads is not served). */
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static class Builder {
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
