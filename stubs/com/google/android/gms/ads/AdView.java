/*
 * Stand-in for AdMob's banner (play-services-ads is not served): a plain view that says "Ad" once
 * a request loads, or stays empty and reports a load error (see StandInAds).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * A String here; AdMob returns a ResponseInfo object.
     */
    public String getResponseInfo() {
        return loaded ? "stand-in " + adUnitId : null;
    }

    /**
     * The request is ignored; the result depends only on StandInAds, not on AdMob's servers.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = StandInAds.failure();
            if (error != null) {
                if (listener != null) listener.onAdFailedToLoad(error);
                return;
            }
            loaded = true;
            setText("Ad");
            setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
            setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
            if (listener != null) listener.onAdLoaded();
        });
    }
}
