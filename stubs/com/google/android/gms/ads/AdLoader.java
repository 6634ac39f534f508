/*
 * Stand-in for AdMob's AdLoader (play-services-ads is not served): each request completes on the
 * main thread with a placeholder native ad, or a load error (see StandInAds). Called members only.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = StandInAds.failure();
            if (error != null) {
                if (builder.listener != null) builder.listener.onAdFailedToLoad(error);
            } else {
                builder.nativeListener.onNativeAdLoaded(new NativeAd());
                if (builder.listener != null) builder.listener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener listener;

        /**
         * Context and ad unit are ignored here; AdMob loads for that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Options are dropped here, unlike AdMob.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
