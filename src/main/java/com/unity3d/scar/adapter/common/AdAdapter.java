package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import scarads.AdMetadata;
import scarsignals.AdCallback;

/**
 * Base Ad Adapter for Ad operations
 */
public interface AdAdapter {
    /**
     * Collects signals and passes them back through the callback
     *
     * @param context mainActivity
     * @param adFormats first list passed to the signal collector
     * @param placementIds second list passed to the signal collector
     * @param callback callback for signal data
     */
    void collectSignals(Context context, String[] adFormats, String[] placementIds, AdCallback callback);

    /**
     * Loads ad for a specified placementId
     *
     * @param context mainActivity
     * @param metadata metadata of ad to be loaded
     * @param adLoadCallback callback for ad loading
     */
    void loadAd(Context context, AdMetadata metadata, AdLoadCallback adLoadCallback);

    /**
     * Loads rewarded ad for a specified placementId
     *
     * @param context mainActivity
     * @param metadata metadata of ad to be loaded
     * @param adLoadCallback callback for ad loading
     */
    void loadRewardedAd(Context context, AdMetadata metadata, RewardedAdLoadCallback adLoadCallback);

    /**
     * Displays loaded ad for a specified placementId
     *
     * @param activity mainActivity
     * @param adUnitId Ad unit of ad to be shown
     * @param placementId Placement ID of ad to be shown
     */
    void showAd(Activity activity, String adUnitId, String placementId);
}
