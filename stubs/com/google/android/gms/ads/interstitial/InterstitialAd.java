/* Stand-in for AdMob's InterstitialAd (play-services-ads is not served). Called members only. */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd extends FullScreenAd {
    /**
     * This stub ignores the ad unit and request, which AdMob fetches for.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        complete(context, new InterstitialAd(), new LoadResult<InterstitialAd>() {
            public void loaded(InterstitialAd ad) { callback.onAdLoaded(ad); }
            public void failed(LoadAdError error) { callback.onAdFailedToLoad(error); }
        });
    }
}
