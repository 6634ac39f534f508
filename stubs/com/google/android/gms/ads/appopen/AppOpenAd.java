/* Stand-in for AdMob's AppOpenAd (play-services-ads is not served). Called members only. */
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    /**
     * This stub ignores the ad unit, request and orientation, which AdMob uses to fetch the ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        complete(context, new AppOpenAd(), new LoadResult<AppOpenAd>() {
            public void loaded(AppOpenAd ad) { callback.onAdLoaded(ad); }
            public void failed(LoadAdError error) { callback.onAdFailedToLoad(error); }
        });
    }
}
