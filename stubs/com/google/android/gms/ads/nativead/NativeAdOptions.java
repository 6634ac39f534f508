/* Stand-in for AdMob's NativeAdOptions (play-services-ads is not served). Called members only. */
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;

    public static class Builder {
        /**
         * The placement is ignored here; AdMob applies it.
         */
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
