/* Stand-in for AdMob's AdSize (play-services-ads is not served). Called members only. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed height 50, where AdMob adapts it.
        return new AdSize(width, 50);
    }
}
