/*
 * Shared base for ad adapters. Signal collection is forwarded to signalCollector, which subclasses
 * must assign. Showing looks up a loaded ad in adsByPlacement by placement ID, records it as
 * currentAd and shows it on the main thread. The map is concurrent, so loads that fill it and show
 * calls that read it can run on different threads.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import scarads.AdInstance;
import scarsignals.AdCallback;
import scarsignals.SignalCollector;

/**
 * Base Ad Adapter for Ad operations
 */
public abstract class BaseAdAdapter implements AdAdapter {

    protected AdInstance currentAd;
    protected SignalCollector signalCollector;
    protected ErrorHandler errorHandler;
    protected Map<String, AdInstance> adsByPlacement =
            new ConcurrentHashMap<>();

    public BaseAdAdapter(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void collectSignals(Context context, final String[] adFormats, String[] placementIds, final AdCallback callback) {
        signalCollector.collectSignals(context, adFormats, placementIds, callback);
    }

    @Override
    public void showAd(final Activity activity, String adUnitId, String placementId) {
        // A placement with no stored ad is reported through errorHandler as a no-ad error carrying
        // the placement and ad unit IDs, and nothing is shown.
        AdInstance adToShow = adsByPlacement.get(placementId);
        if (adToShow == null) {
            errorHandler.handleError(GmaAdapterError.forNoAdError(placementId, adUnitId,
                "Could not find ad for placement '" + placementId + "'."));
            return;
        }
        currentAd = adToShow;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                adToShow.show(activity);
            }
        });
    }
}
