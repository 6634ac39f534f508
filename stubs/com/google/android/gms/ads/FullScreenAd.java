/*
 * Not part of AdMob: what the stand-ins of AdMob's full-screen ads share (play-services-ads is not
 * served). Showing one calls its callback as shown, then as dismissed once the user leaves it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        // Nothing shows without a callback here, unlike AdMob.
        if (callback == null) {
            return;
        }
        if (activity == null) {
            callback.onAdFailedToShowFullScreenContent(new AdError(0, "No activity"));
            return;
        }
        callback.onAdShowedFullScreenContent();
        // Dismissed at once here, where AdMob waits for the user to close the ad.
        new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
    }

    /** Completes a load on the main thread: the ad, or the stand-in's load error. */
    protected static <T extends FullScreenAd> void complete(Context context, T ad, LoadResult<T> result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = StandInAds.failure();
            if (error != null) {
                result.failed(error);
            } else {
                result.loaded(ad);
            }
        });
    }

    protected interface LoadResult<T> {
        void loaded(T ad);

        void failed(LoadAdError error);
    }
}
